/*
 * Immutable record of an authentication failure: its kind, a readable message and the underlying
 * throwable.
 */
package unnamed;

public final
class AuthError
{
    public final AuthErrorType type;
    public final String message;
    public final Throwable cause;

    public AuthError(AuthErrorType type, String message, Throwable cause)
    {
        this.type = type;
        this.message = message;
        this.cause = cause;
    }
}
