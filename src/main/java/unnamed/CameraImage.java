/*
 * Pairs a camera frame with its metadata; closing it closes the wrapped frame and its media image.
 */
package unnamed;

public final
class CameraImage
{
    public final ImageSource wrapped;
    public final FrameInfo info;

    public CameraImage(ImageSource wrapped, FrameInfo info)
    {
        this.wrapped = wrapped;
        this.info = info;
    }

    public void close()
    {
        wrapped.close();
    }
}
