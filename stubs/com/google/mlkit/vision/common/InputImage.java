/*
 * Turns bitmaps and camera frames into a grey-level byte array with width, height and rotation,
 * and keeps nothing else.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;

import java.nio.ByteBuffer;

/** Stand-in for ML Kit's InputImage, which is not served: it keeps a frame's grey levels. */
public final
class InputImage
{
    public final int width;
    public final int height;
    public final int rotationDegrees;
    public final byte[] grey;

    private InputImage(int width, int height, int rotationDegrees, byte[] grey)
    {
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.grey = grey;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] grey = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            grey[i] = (byte) ((Color.red(pixel) + 2 * Color.green(pixel) + Color.blue(pixel)) / 4);
        }
        return new InputImage(width, height, rotationDegrees, grey);
    }

    /** Reads the luminance (Y) plane of a camera frame. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees)
    {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] grey = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                grey[y * width + x] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
            }
        }
        return new InputImage(width, height, rotationDegrees, grey);
    }
}
