/*
 * Bundles what a camera session needs: a dedicated single-thread executor for initialization, the
 * camera registry, the caller's executor and a rotation tracker created on demand.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;

public final
class CameraRuntime
{
    /**
     * One thread, so initialization tasks run one at a time in the order they were submitted.
     */
    public final ExecutorService initializer = Executors.newSingleThreadExecutor();
    public final Lazy<RotationTracker> rotationProvider;
    public final CameraRegistry cameraRepository;
    public final Executor executor;

    public CameraRuntime(Context context, CameraRegistry cameraRepository, Executor executor)
    {
        // Built on first access, so no orientation listener exists until something reads the
        // rotation.
        this.rotationProvider = LazyKt.lazy(() -> new RotationTracker(context));
        this.cameraRepository = cameraRepository;
        this.executor = executor;
    }
}
