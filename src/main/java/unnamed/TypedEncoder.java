/*
 * Writes a value into an encoding context; may throw IOException.
 */
package unnamed;

public interface TypedEncoder
{
    void encode(Object value, Object context) throws java.io.IOException;
}
