/**
 * Mutable holder pairing a string with an int value and a maximum, both zero.
 */
public final class Item {
    public String str = new String();
    public int value = 0;
    public int maxValue = 0;
}
