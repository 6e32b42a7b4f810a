/*
 * Receives a method-channel call and answers it through the given ChannelResult.
 */
package unnamed;

public interface CallHandler
{
    void onMethodCall(ChannelCall call, ChannelResult result);
}
