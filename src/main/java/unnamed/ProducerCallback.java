/*
 * Flutter surface-producer callback whose integer kind selects the reaction; only kind 18 does
 * anything, and only when the producer's surface is destroyed.
 */
package unnamed;

import io.flutter.view.TextureRegistry;

public final
class ProducerCallback implements TextureRegistry.SurfaceProducer.Callback
{
    public final int kind;
    public final Object target;

    public ProducerCallback(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 18: the producer's surface is gone, so the camera's request that used it is invalidated. */
    @Override
    public void onSurfaceDestroyed()
    {
        if (kind == 18) {
            ((CameraSurfaceRequest) target).invalidate();
        }
    }
}
