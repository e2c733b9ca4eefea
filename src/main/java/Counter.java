/**
 * Mutable integer holder whose public count field starts at zero.
 */
public final class Counter
{
    public int count;
    
    public Counter()
    {
        this.count  = 0;
    }
}
