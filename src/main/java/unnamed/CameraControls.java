/*
 * Marker interface for a camera's controls; it declares no methods of its own.
 */
package unnamed;

public interface CameraControls
{
}
