/**
 * Mutable holder for a single string field named str.
 */
public final class TextHolder {
    public String str = new String();
}
