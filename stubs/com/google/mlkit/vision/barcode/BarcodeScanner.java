/*
 * Decodes images with ZXing and ends each task with the decoded texts.
 */
package com.google.mlkit.vision.barcode;

import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

import unnamed.PendingTask;
import unnamed.TaskImpl;

/**
 * Stand-in for ML Kit's barcode scanner, which is not served: ZXing decodes the image, and the
 * task ends with the list of decoded texts.
 */
public final
class BarcodeScanner
{
    private volatile boolean closed;

    public PendingTask process(InputImage image)
    {
        TaskImpl task = new TaskImpl();
        if (closed) {
            task.setException(new IllegalStateException("The barcode scanner is closed."));
            return task;
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                image.grey, image.width, image.height, 0, 0, image.width, image.height, false)));
        List<String> texts = new ArrayList<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap)) {
                texts.add(result.getText());
            }
        } catch (NotFoundException none) {
            // No code in the image: the list stays empty.
        }
        // The task ends with plain strings, unlike ML Kit, whose task gives Barcode objects.
        task.setResult(texts);
        return task;
    }

    public void close()
    {
        closed = true;
    }
}
