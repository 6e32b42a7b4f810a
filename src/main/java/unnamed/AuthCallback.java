/*
 * Receives an AuthError when an authorization step fails.
 */
package unnamed;

public interface AuthCallback
{
    void onError(AuthError error);
}
