/**
 * Mutable holder of three ints, prev, current and total, each starting at zero.
 */
public final class IntState {
    public int prev = 0;
    public int current = 0;
    public int total = 0;
}
