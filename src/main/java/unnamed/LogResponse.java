/*
 * Immutable parsed log response holding the wait before the next request, in milliseconds.
 */
package unnamed;

public final
class LogResponse
{
    public final long nextRequestMillis;

    public LogResponse(long nextRequestMillis)
    {
        this.nextRequestMillis = nextRequestMillis;
    }
}
