/*
 * Turns camera frames into images: a greyscale Bitmap built from the first plane, or an ML Kit
 * InputImage built from the media image and a rotation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

public final
class ImageConversions
{
    /** The frame's Y plane as a grey ARGB bitmap. */
    public static Bitmap toBitmap(CameraImage image)
    {
        Image media = image.wrapped.getImage();
        Image.Plane plane = media.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int width = media.getWidth();
        int height = media.getHeight();
        // Absolute buffer gets below leave the buffer's position untouched, so the plane can be
        // read again later.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row and pixel strides skip any padding in the plane, so the buffer is not
                // assumed to hold exactly width times height bytes; & 0xff turns a signed byte
                // such as -1 into 255.
                int grey = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xff;
                pixels[y * width + x] = Color.rgb(grey, grey, grey);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Unlike toBitmap this is an instance method; the rotation is passed to ML Kit in degrees.
     */
    public InputImage convert(Image image, int rotation)
    {
        return InputImage.fromMediaImage(image, rotation);
    }
}
