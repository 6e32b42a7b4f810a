/*
 * Runnable whose integer kind picks one of several small completion steps, each reading the two
 * untyped objects it was built with.
 */
package unnamed;

import java.util.function.Consumer;

public final
class CompletionAction implements Runnable
{
    public final int kind;
    public final Object first;
    public final Object second;

    public CompletionAction(int kind, Object first, Object second)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 1 hands the second object to the first, a Consumer. Kind 8: a camera of the registry
     * finished releasing; the last one completes and clears the pending deinit. Kind 10
     * completes the completer.
     */
    @Override
    public void run()
    {
        switch (kind)
        {
            case 1:
                ((Consumer<Object>) first).accept(second);
                break;
            case 8:
            {
                CameraRegistry registry = (CameraRegistry) first;
                // Holding the registry lock makes the removal and the empty check one step, so
                // when two cameras finish together only the last one sees an empty set.
                synchronized (registry.lock) {
                    registry.releasingCameras.remove(second);
                    if (registry.releasingCameras.isEmpty()) {
                        // Completes the pending deinit first, while the completer is still stored;
                        // clearing both fields afterwards leaves no finished deinit behind in the
                        // registry.
                        registry.deinitCompleter.set(null);
                        registry.deinitCompleter = null;
                        registry.deinitFuture = null;
                    }
                }
                break;
            }
            // Every kind other than 1 and 8, including 10, completes the FutureCompleter held in
            // second with null.
            default:
                ((FutureCompleter) second).set(null);
        }
    }
}
