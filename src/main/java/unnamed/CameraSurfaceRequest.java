/*
 * Tracks the surface handed to the camera for one resolution, together with the executor and
 * callback used when that surface is released; invalidate schedules that callback.
 */
package unnamed;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final
class CameraSurfaceRequest
{
    public final Size resolution;
    /**
     * Null until attachSurface is called; invalidate reads these three fields together.
     */
    private Surface surface;
    private Executor executor;
    private Consumer<Object> released;

    public CameraSurfaceRequest(Size resolution)
    {
        this.resolution = resolution;
    }

    public void attachSurface(Surface surface, Executor executor, Consumer<Object> released)
    {
        this.surface = surface;
        this.executor = executor;
        this.released = released;
    }

    /** The camera gives the surface up: its release runs on the executor it was attached with. */
    public void invalidate()
    {
        // Before attachSurface, released is null and invalidate does nothing; every call after it
        // queues one more release callback.
        if (released != null) {
            executor.execute(new CompletionAction(1, released, surface));
        }
    }
}
