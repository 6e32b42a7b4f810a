/*
 * Closes a camera frame once its scan task finishes, whatever the outcome, by handing the shared
 * closed flag, bitmap holder and image to ScannerSession.closeImage. The flag makes this a no-op
 * when another handler already closed the frame.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final
class ScanCompleteHandler implements CompleteListener
{
    private final AtomicBoolean alreadyClosed;
    private final ValueRef bitmap;
    private final CameraImage cameraImage;
    public final int kind;

    public ScanCompleteHandler(AtomicBoolean alreadyClosed, ValueRef bitmap, CameraImage cameraImage, int kind)
    {
        this.alreadyClosed = alreadyClosed;
        this.bitmap = bitmap;
        this.cameraImage = cameraImage;
        this.kind = kind;
    }

    @Override
    public void onComplete(PendingTask task)
    {
        ScannerSession.closeImage(alreadyClosed, bitmap, cameraImage);
    }
}
