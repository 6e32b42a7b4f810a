/*
 * Consumer that acts on a held target once a result arrives, choosing its action by kind; it
 * ignores the result argument.
 */
package unnamed;

import android.view.Surface;

import java.util.function.Consumer;

public final
class SurfaceRelease implements Consumer<Object>
{
    public final int kind;
    public final Object target;

    public SurfaceRelease(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 1 releases the surface it holds. */
    @Override
    public void accept(Object result)
    {
        // Any kind other than 1 does nothing.
        if (kind == 1) {
            ((Surface) target).release();
        }
    }
}
