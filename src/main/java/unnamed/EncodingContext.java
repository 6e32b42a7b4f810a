/*
 * Sink that encoders write named fields into; any write may throw IOException.
 */
package unnamed;

public interface EncodingContext
{
    void add(String name, Object value) throws java.io.IOException;
}
