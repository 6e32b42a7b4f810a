/*
 * Kinds of authentication failure; only a failure to authorize is defined.
 */
package unnamed;

public enum AuthErrorType {
    AUTHORIZE_FAILURE
}
