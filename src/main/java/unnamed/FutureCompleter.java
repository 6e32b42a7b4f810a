/*
 * Completes one FutureResult with a value, an error or a cancellation; each method returns true
 * only if its own call moved the future to done.
 */
package unnamed;

public final
class FutureCompleter
{
    private final FutureResult future;

    public FutureCompleter(FutureResult future)
    {
        this.future = future;
    }

    public boolean set(Object value)
    {
        return future.complete(value);
    }

    public boolean setException(Throwable error)
    {
        return future.completeExceptionally(error);
    }

    public boolean setCancelled()
    {
        return future.cancel(false);
    }
}
