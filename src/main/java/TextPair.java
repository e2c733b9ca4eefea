/**
 * Holds two public strings, s1 and s2, each starting empty.
 */
public final class TextPair
{
    public String s1;
    public String s2;
    
    public TextPair()
    {
        this.s1     = new String();
        this.s2    = new String();
    }
}
