/*
 * Holds only the zoom callback.
 */
package com.google.mlkit.vision.barcode;

/** Stand-in for ML Kit's zoom suggestion options: only the callback that the handler implements. */
public final
class ZoomSuggestionOptions
{
    public interface ZoomCallback
    {
        boolean setZoom(float ratio);
    }
}
