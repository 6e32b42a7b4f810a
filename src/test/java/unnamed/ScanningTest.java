/*
 * Feeds synthetic camera frames holding a QR code through the scan pipeline. It checks what
 * reaches the callbacks, how normal speed drops frames, the inverted path, error handling, and
 * that each frame is closed exactly once. Frame draws the code into a Y plane with one byte per
 * pixel, BarcodeScanner decodes it with ZXing, and the callbacks log each result as a string in
 * events. feed dispatches a frame and then drains the main looper, because results reach the
 * callbacks only when its queued tasks run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Looper;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class ScanningTest
{
    /**
     * Side of the square frame in pixels; the code fills it, and at one byte per pixel it is also
     * the row stride.
     */
    static final int SIZE = 120;

    /** A camera frame whose Y plane shows a QR code of "hello", dark on light unless inverted. */
    static final class Frame extends Image
    {
        final byte[] grey = new byte[SIZE * SIZE];
        /**
         * Counts close calls instead of freeing anything, so a second close would show.
         */
        int closed;

        Frame(boolean inverted) throws Exception
        {
            BitMatrix code = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, SIZE, SIZE);
            for (int i = 0; i < grey.length; i++) {
                // Index i maps to x = i % SIZE and y = i / SIZE, so i = 121 is pixel (1, 1); != on
                // booleans acts as XOR, giving 0 for a set module unless inverted flips it.
                grey[i] = (byte) (code.get(i % SIZE, i / SIZE) != inverted ? 0 : 255);
            }
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return SIZE; }
        @Override public int getHeight() { return SIZE; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { closed++; }

        @Override
        public Plane[] getPlanes()
        {
            // One plane is enough, because InputImage.fromMediaImage reads only the first.
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return SIZE; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(grey); }
            }};
        }
    }

    final List<String> events = new ArrayList<>();
    final ScannerSession session = new ScannerSession();
    final CountingReader reader = new CountingReader(new PluginHandler(16, new PluginHandler(0, session)), 90);

    {
        session.scanner = new BarcodeScanner();
        // Matches the 500 ms by which the throttle test advances the clock.
        session.timeoutMillis = 500;
        session.callbacks = new ScanCallbacks() {
            @Override public void onError(String message) { events.add("error " + message); }
            @Override public void onScanned(Object barcodes) { events.add("scanned " + barcodes); }
        };
    }

    /** Hands the frame to the pipeline as the camera does, then runs the main thread's tasks. */
    Frame feed(Frame frame)
    {
        new PluginHandler(3, reader).countAndDispatch(new ImageSource(frame));
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    @Test
    public void aFrameWithACodeIsScannedAndClosedOnce() throws Exception
    {
        Frame frame = feed(new Frame(false));
        assertEquals(1, reader.imageCount);
        assertEquals(List.of("scanned [hello]"), events);
        assertEquals(1, frame.closed);
    }

    @Test
    public void normalSpeedDropsFramesUntilTheTimeout() throws Exception
    {
        feed(new Frame(false));
        // A second frame before the timeout is dropped: it is closed once, but no event is added.
        assertEquals(1, feed(new Frame(false)).closed);
        assertEquals(1, events.size());
        // Advancing the main looper's clock by the timeout leaves the session no longer paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(session.paused);
        feed(new Frame(false));
        assertEquals(2, events.size());
    }

    @Test
    public void aLightOnDarkCodeIsFoundOnlyThroughTheInvertedBitmap() throws Exception
    {
        session.speed = ScanSpeed.UNRESTRICTED;
        // A light-on-dark code decodes to nothing, which still counts as a success with an empty
        // list, not as an error.
        assertEquals(1, feed(new Frame(true)).closed);
        session.invertImage = true;
        assertEquals(1, feed(new Frame(true)).closed);
        assertEquals(List.of("scanned []", "scanned [hello]"), events);
    }

    @Test
    public void failuresStillCloseTheFrameOnce() throws Exception
    {
        session.speed = ScanSpeed.UNRESTRICTED;
        // A closed scanner fails its task, and the message goes to onError.
        session.scanner.close();
        assertEquals(1, feed(new Frame(false)).closed);
        assertEquals(List.of("error The barcode scanner is closed."), events);
        session.scanner = null;
        // With no scanner the frame is still closed once and no event is added, as the size check
        // below confirms.
        assertEquals(1, feed(new Frame(false)).closed);
        session.speed = ScanSpeed.NORMAL;
        // A source with no image at normal speed neither pauses the session nor adds an event.
        new PluginHandler(3, reader).countAndDispatch(new ImageSource(null));
        assertFalse(session.paused);
        assertEquals(1, events.size());
    }

    @Test
    public void setZoomReachesTheCameraControl()
    {
        ScannerPlugin plugin = new ScannerPlugin();
        plugin.scanner = session;
        // Without a camera the call returns false.
        assertFalse(new PluginHandler(0, plugin).setZoom(2f));
        CameraControlImpl control = new CameraControlImpl();
        session.camera = new CameraHandle(control);
        assertTrue(new PluginHandler(0, plugin).setZoom(2.5f));
        assertEquals(2.5f, control.zoomRatio, 0f);
    }

    @Test
    public void theDefaultCompleteListenerClosesItsScanner() throws Exception
    {
        BarcodeScanner scanner = session.scanner;
        new PluginHandler(0, scanner).onComplete(new TaskImpl());
        // The complete listener has closed the scanner, so the next process task fails.
        assertFalse(scanner.process(InputImage.fromMediaImage(new Frame(false), 0)).isSuccessful());
    }
}
