/*
 * On a failed scan task, closes the frame through the shared once-only flag, then reports the
 * error to the session's callbacks.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final
class ScanFailureHandler implements FailureListener
{
    private final ScannerSession session;
    private final AtomicBoolean alreadyClosed;
    private final ValueRef bitmap;
    private final CameraImage cameraImage;
    public final int kind;

    public ScanFailureHandler(ScannerSession session, AtomicBoolean alreadyClosed, ValueRef bitmap,
                              CameraImage cameraImage, int kind)
    {
        this.session = session;
        this.alreadyClosed = alreadyClosed;
        this.bitmap = bitmap;
        this.cameraImage = cameraImage;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e)
    {
        ScannerSession.closeImage(alreadyClosed, bitmap, cameraImage);
        // A null localized message falls back to toString, so onError always gets text; for
        // example, a bare RuntimeException reports its class name.
        String message = e.getLocalizedMessage();
        session.callbacks.onError(message == null ? e.toString() : message);
    }
}
