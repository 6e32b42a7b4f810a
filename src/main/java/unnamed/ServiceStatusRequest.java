/*
 * Carries the channel result that a location service status check answers.
 */
package unnamed;

public final
class ServiceStatusRequest
{
    public final ChannelResult result;

    public ServiceStatusRequest(ChannelResult result)
    {
        this.result = result;
    }
}
