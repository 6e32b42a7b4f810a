/*
 * Passes each value straight to the given callback.
 */
package androidx.credentials.playservices;

import unnamed.CredentialCallback;
import unnamed.CredentialErrorCallback;

/**
 * Stand-in for the credentials library's Play services provider (a sign-in service, not rebuilt):
 * only the two static bridges that the handler calls, each handing its value to the callback.
 */
public final
class CredentialProviderPlayServicesImpl
{
    public static void deliverResult(CredentialCallback callback, Object result)
    {
        callback.onResult(result);
    }

    public static void deliverError(CredentialErrorCallback callback, Object error)
    {
        callback.onError(error);
    }
}
