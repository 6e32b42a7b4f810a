/*
 * Receives the result of a credential request as an untyped object.
 */
package unnamed;

public interface CredentialCallback
{
    void onResult(Object result);
}
