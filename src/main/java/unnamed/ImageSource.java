/*
 * Owns one media image and releases it on close; a null image is allowed, and close then does
 * nothing.
 */
package unnamed;

import android.media.Image;

/** A camera frame around its media image; whoever builds it stands in for the camera device. */
public final
class ImageSource
{
    private final Image image;

    public ImageSource(Image image)
    {
        this.image = image;
    }

    public Image getImage()
    {
        return image;
    }

    public void close()
    {
        if (image != null) {
            image.close();
        }
    }
}
