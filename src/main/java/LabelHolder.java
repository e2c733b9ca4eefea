/**
 * Mutable holder for a single string field named label.
 */
public final class LabelHolder {
    public String label = new String();
}
