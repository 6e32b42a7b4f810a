/*
 * Receives either a location fix or an ErrorCodes value saying why none came.
 */
package unnamed;

public interface LocationClient
{
    void onLocation(android.location.Location location);

    void reportError(ErrorCodes code);
}
