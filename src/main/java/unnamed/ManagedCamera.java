/*
 * Camera whose release returns a FutureResult that callers can wait on.
 */
package unnamed;

public interface ManagedCamera
{
    FutureResult release();
}
