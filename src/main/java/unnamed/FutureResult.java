/*
 * CompletableFuture with a listener hook that ignores how the future ended.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public
class FutureResult extends CompletableFuture<Object>
{
    /** Runs the listener on the executor once this future is done, however it ended. */
    public void addListener(Runnable listener, Executor executor)
    {
        // The listener also runs after exceptional completion or cancellation; an exception it
        // throws is caught by the discarded stage and reported nowhere.
        whenCompleteAsync((value, error) -> listener.run(), executor);
    }
}
