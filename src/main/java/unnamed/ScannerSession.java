/*
 * Per-session scanner settings and collaborators, plus the frame-closing step shared by the
 * success, failure and complete handlers.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.mlkit.vision.barcode.BarcodeScanner;

import java.util.concurrent.atomic.AtomicBoolean;

public final
class ScannerSession
{
    public CameraHandle camera;
    public ScanSpeed speed = ScanSpeed.NORMAL;
    /**
     * Volatile so that a pause set on one thread is seen by frame handling on another.
     */
    public volatile boolean paused;
    public long timeoutMillis;
    public boolean invertImage;
    public ImageConversions imageConverter = new ImageConversions();
    public ScanCallbacks callbacks;
    public BarcodeScanner scanner;

    /** Only the first call for a frame closes it and recycles the bitmap made from it. */
    public static void closeImage(AtomicBoolean alreadyClosed, ValueRef bitmap, CameraImage image)
    {
        if (alreadyClosed.compareAndSet(false, true)) {
            // The holder may be empty or hold something other than a Bitmap; only a real Bitmap is
            // recycled, while the image is closed either way.
            if (bitmap.value instanceof Bitmap) {
                ((Bitmap) bitmap.value).recycle();
            }
            image.close();
        }
    }
}
