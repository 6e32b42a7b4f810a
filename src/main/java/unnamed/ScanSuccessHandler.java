/*
 * Forwards decoded barcodes to the session's callbacks and only then closes the frame, so the
 * frame stays open while the callbacks run. The shared flag stops a complete handler from closing
 * it a second time; session.callbacks must be set before a scan succeeds.
 */
package unnamed;

import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.atomic.AtomicBoolean;

public final
class ScanSuccessHandler
{
    private final ScannerSession session;
    private final CameraImage cameraImage;
    private final AtomicBoolean alreadyClosed;
    private final ValueRef bitmap;

    public ScanSuccessHandler(ScannerSession session, CameraImage cameraImage, InputImage inputImage,
                              AtomicBoolean alreadyClosed, ValueRef bitmap)
    {
        this.session = session;
        this.cameraImage = cameraImage;
        this.alreadyClosed = alreadyClosed;
        this.bitmap = bitmap;
    }

    public void onScanned(Object barcodes)
    {
        session.callbacks.onScanned(barcodes);
        ScannerSession.closeImage(alreadyClosed, bitmap, cameraImage);
    }
}
