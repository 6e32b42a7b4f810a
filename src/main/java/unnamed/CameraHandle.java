/*
 * Wraps one camera's controls and always returns the instance it was constructed with.
 */
package unnamed;

public final
class CameraHandle
{
    private final CameraControls control;

    public CameraHandle(CameraControls control)
    {
        this.control = control;
    }

    public CameraControls getCameraControl()
    {
        return control;
    }
}
