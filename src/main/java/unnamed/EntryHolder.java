/*
 * Mutable holder for one PersonEntry reference, which stays null until setEntry is called.
 */
package unnamed;

public final class EntryHolder
{
    private PersonEntry entry;

    public final void setEntry(PersonEntry entry)
    {
        this.entry = entry;
    }
    
    public final PersonEntry getEntry()
    {
        return entry;
    }
    
}
