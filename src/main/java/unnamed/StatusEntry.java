/*
 * Immutable pair of an untyped key and an untyped value.
 */
package unnamed;

public final
class StatusEntry
{
    public final Object key;
    public final Object value;

    public StatusEntry(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }
}
