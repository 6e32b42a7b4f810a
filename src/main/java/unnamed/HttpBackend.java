/*
 * Immutable settings for the HTTP backend: a read timeout and the encoder configuration holder.
 */
package unnamed;

public final
class HttpBackend
{
    public final int readTimeout;
    public final EncoderHolder encoderHolder;

    public HttpBackend(int readTimeout, EncoderHolder encoderHolder)
    {
        this.readTimeout = readTimeout;
        this.encoderHolder = encoderHolder;
    }
}
