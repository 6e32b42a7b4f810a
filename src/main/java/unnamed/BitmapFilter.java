/*
 * Builds a changed copy of a bitmap by reading every pixel into an int array, rewriting each one
 * and creating a new ARGB_8888 bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public final
class BitmapFilter
{
    /** A new bitmap with every colour inverted and alpha kept. */
    public static Bitmap process(Bitmap source)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // XOR with the low 24 bits flips red, green and blue and leaves the alpha byte alone;
            // e.g. 0xFF102030 becomes 0xFFEFDFCF.
            pixels[i] ^= 0x00ffffff;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
