/*
 * CameraControls implementation whose zoom ratio starts at 1 and takes any value without range
 * checks.
 */
package unnamed;

/** Stand-in for the camera device's control: it keeps the zoom ratio it is given. */
public final
class CameraControlImpl implements CameraControls
{
    public float zoomRatio = 1f;

    public void setZoomRatio(float ratio)
    {
        zoomRatio = ratio;
    }
}
