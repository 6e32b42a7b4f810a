/*
 * Receives the error from a failed credential request as an untyped object.
 */
package unnamed;

public interface CredentialErrorCallback
{
    void onError(Object error);
}
