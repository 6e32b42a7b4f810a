/*
 * Holds two parallel arrays of the same given size, one of values and one of slot handlers,
 * indexed alike.
 */
package unnamed;

public final
class SlotTable
{
    public final Object[] values;
    public final SlotHandler[] handlers;

    public SlotTable(int size, SlotSource initClass)
    {
        this.values = new Object[size];
        this.handlers = new SlotHandler[size];
    }
}
