/*
 * Immutable per-frame metadata holding the rotation in degrees that the frame was given.
 */
package unnamed;

public final
class FrameInfo
{
    private final int rotationDegrees;

    public FrameInfo(int rotationDegrees)
    {
        this.rotationDegrees = rotationDegrees;
    }

    public int getRotationDegrees()
    {
        return rotationDegrees;
    }
}
