/*
 * Supplies a surface when the camera issues a surface request.
 */
package unnamed;

public interface SurfaceRequestHandler
{
    void provideSurface(CameraSurfaceRequest request);
}
