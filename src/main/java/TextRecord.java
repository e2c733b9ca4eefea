/**
 * Holds a title and a body string, both empty, and an int size starting at zero.
 */
public final class TextRecord
{
    public String title;
    public String body;
    public int size;
    
    public TextRecord()
    {
        this.title    = new String();
        this.body     = new String();
        this.size     = 0;
    }
}
