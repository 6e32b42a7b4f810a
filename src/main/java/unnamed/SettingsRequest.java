/*
 * Holds a request that waits for a settings check; resume runs whichever request it is given.
 */
package unnamed;

public final
class SettingsRequest
{
    public final Runnable pendingRequest;

    public SettingsRequest(Runnable pendingRequest)
    {
        this.pendingRequest = pendingRequest;
    }

    /** Runs the request that waited for the settings check. */
    public void resume(Runnable request)
    {
        request.run();
    }
}
