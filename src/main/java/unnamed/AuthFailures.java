/*
 * Hands an AuthError straight to its callback, synchronously on the calling thread.
 */
package unnamed;

public final
class AuthFailures
{
    public static void deliver(AuthCallback callback, AuthError error)
    {
        callback.onError(error);
    }
}
