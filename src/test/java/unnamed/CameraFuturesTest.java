/*
 * Checks, under Robolectric, how futures follow the end of jobs and of camera shutdown, and how a
 * surface request sizes the producer. Job and Camera are fakes that the test drives by hand. Job
 * keeps the handler that the code under test registers, so the test can end the job. Camera hands
 * out one future, and completing it finishes that camera's release. The shutdown test uses an
 * inline executor that records each task, so tasks can be counted while everything still runs
 * synchronously.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Size;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public final class CameraFuturesTest
{
    /** A running job: the test ends it by invoking the handler it registered. */
    static final class Job implements JobHandle
    {
        /**
         * Stays null until onCompletion runs, and the tests invoke it directly, so building the
         * future must register the handler first.
         */
        CallbackAdapter handler;

        @Override
        public void onCompletion(CallbackAdapter handler)
        {
            this.handler = handler;
        }
    }

    /** A camera whose release the test finishes. */
    static final class Camera implements ManagedCamera
    {
        /**
         * Every release call returns this same future, so completing it here finishes the release
         * for whoever waits on it.
         */
        final FutureResult released = new FutureResult();

        @Override
        public FutureResult release()
        {
            return released;
        }
    }

    @Test
    public void provideSurfaceSizesTheProducerAndReleasesTheSurfaceWithIt() throws Exception
    {
        TextureRegistry.SurfaceProducer producer = new TextureRegistry.SurfaceProducer();
        new PluginHandler(new ScannerSession(), producer).provideSurface(new CameraSurfaceRequest(new Size(640, 480)));
        assertEquals(640, producer.width);
        assertEquals(480, producer.height);
        assertTrue(producer.getSurface().isValid());
        // The producer's release invalidates the request, whose surface is then released.
        producer.release();
        // Polls up to 100 times, 20 ms apart (about two seconds in all), so the check does not
        // depend on exactly when the surface gets released.
        for (int tries = 0; tries < 100 && producer.getSurface().isValid(); tries++) {
            Thread.sleep(20);
        }
        assertFalse(producer.getSurface().isValid());
    }

    @Test
    public void theJobFutureFollowsTheJobsEnd() throws Exception
    {
        Job done = new Job();
        FutureResult future = FutureBuilder.create(new PluginHandler(0, done));
        assertFalse(future.isDone());
        // Ending the job with null counts as success, and the future's value is null.
        done.handler.invoke(null);
        assertEquals(null, future.get());
        Job failed = new Job();
        future = FutureBuilder.create(new PluginHandler(0, failed));
        // Any other throwable fails the future without marking it cancelled.
        failed.handler.invoke(new IllegalStateException("broken"));
        assertTrue(future.isCompletedExceptionally() && !future.isCancelled());
        Job cancelled = new Job();
        // Built through apply instead, a CancellationException from the job leaves the future
        // cancelled rather than merely failed.
        future = new PluginHandler(0, new CallbackAdapter(0, null)).apply(cancelled);
        cancelled.handler.invoke(new CancellationException());
        assertTrue(future.isCancelled());
    }

    @Test
    public void shutdownReleasesEveryCameraBeforeItCompletes() throws Exception
    {
        CameraRegistry registry = new CameraRegistry();
        Camera first = new Camera();
        Camera second = new Camera();
        registry.cameras.put("0", first);
        registry.cameras.put("1", second);
        List<Runnable> onExecutor = new ArrayList<>();
        // Runs each task at once on the calling thread and records it, so the count checked at the
        // end is exact.
        Executor executor = command -> {
            onExecutor.add(command);
            command.run();
        };
        CameraRuntime runtime = new CameraRuntime(RuntimeEnvironment.getApplication(), registry, executor);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // With an accelerometer present, enabling the listener registers it with the
        // SensorManager, so the test can see shutdown unregister it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        RotationTracker tracker = runtime.rotationProvider.getValue();
        tracker.listener.enable();
        // Seeded state that shutdown must clear: the map is emptied and lastRotation goes back to
        // -1.
        tracker.listeners.put("listener", "wrapper");
        tracker.lastRotation = 1;
        FutureResult shutdown = FutureBuilder.create(new PluginHandler(2, runtime));
        assertTrue(runtime.initializer.isShutdown());
        assertTrue(tracker.listeners.isEmpty() && shadowOf(sensors).getListeners().isEmpty());
        assertEquals(-1, tracker.lastRotation);
        assertTrue(registry.cameras.isEmpty());
        // Kept so the test can check that a second shutdown during the release joins this future
        // instead of starting another.
        FutureResult pending = registry.deinitFuture;
        assertTrue(registry.deinitCompleter != null);
        first.released.complete(null);
        assertFalse(shutdown.isDone());
        FutureResult again = FutureBuilder.create(new PluginHandler(2, runtime));
        assertSame(pending, registry.deinitFuture);
        second.released.complete(null);
        // Both callers finish with the last release, after which deinitFuture is back to null.
        assertTrue(shutdown.isDone() && again.isDone());
        assertEquals(2, onExecutor.size());
        assertEquals(null, registry.deinitFuture);

        CameraRuntime empty = new CameraRuntime(RuntimeEnvironment.getApplication(), new CameraRegistry(), executor);
        // With no cameras, shutdown completes with null within a second, and the rotation provider
        // is never created.
        assertTrue(FutureBuilder.create(new PluginHandler(2, empty)).get(1, TimeUnit.SECONDS) == null);
        assertFalse(empty.rotationProvider.isInitialized());
    }

    @Test
    public void applyVoidCallsItsFunction()
    {
        List<Object> calls = new ArrayList<>();
        // The lambda returns null either way; only the recorded input matters.
        new PluginHandler(0, (ValueFunction) input -> calls.add(input) ? null : null).applyVoid("value");
        assertEquals(List.of("value"), calls);
    }
}
