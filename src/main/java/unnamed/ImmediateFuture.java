/*
 * Shared FutureResult completed with null once, when the class initializes.
 */
package unnamed;

public final
class ImmediateFuture
{
    public static final FutureResult EMPTY = new FutureResult();

    static
    {
        EMPTY.complete(null);
    }
}
