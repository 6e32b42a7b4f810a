/*
 * Keeps the display rotation derived from device orientation; the orientation listener writes
 * lastRotation under stateLock, and the value stays -1 until the first known orientation arrives.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public final
class RotationTracker
{
    public final Object stateLock = new Object();
    public final Map<Object, Object> listeners = new HashMap<>();
    public int lastRotation = -1;
    public final OrientationEventListener listener;

    public RotationTracker(Context context)
    {
        // The listener is created but not enabled here; no callbacks arrive until enable() is
        // called on it.
        listener = new OrientationEventListener(context) {
            /** Keeps the display rotation that the device's orientation in degrees stands for. */
            @Override
            public void onOrientationChanged(int orientation)
            {
                // An unknown orientation, such as a device lying flat, keeps the previous rotation
                // instead of resetting it.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                synchronized (stateLock) {
                    // Each 90-degree band is centred on 0, 90, 180 or 270; e.g. 100 misses every
                    // upper band and maps to ROTATION_270, while 300 maps to ROTATION_90.
                    lastRotation = orientation >= 315 || orientation < 45 ? Surface.ROTATION_0
                            : orientation >= 225 ? Surface.ROTATION_90
                            : orientation >= 135 ? Surface.ROTATION_180
                            : Surface.ROTATION_270;
                }
            }
        };
    }
}
