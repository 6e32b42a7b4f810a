/*
 * Single-method adapter whose integer kind picks its role: one kind bridges a job's end into a
 * FutureCompleter, the other wraps its input in a new future through a PluginHandler built with
 * kind 0.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final
class CallbackAdapter
{
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 1 completes the FutureCompleter from the job's end cause: none, a cancellation or a
     * failure. Kind 0 returns the future of the job it is given.
     */
    public Object invoke(Object input)
    {
        switch (kind)
        {
            case 1:
            {
                FutureCompleter completer = (FutureCompleter) target;
                // A null cause means the job finished normally, so the future completes with null.
                if (input == null) {
                    completer.set(null);
                } else if (input instanceof CancellationException) {
                    completer.setCancelled();
                } else {
                    // Any other non-null input is cast to Throwable; a non-Throwable input fails
                    // here with ClassCastException.
                    completer.setException((Throwable) input);
                }
                return null;
            }
            default:
                return FutureBuilder.create(new PluginHandler(0, input));
        }
    }
}
