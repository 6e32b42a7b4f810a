/*
 * Passes a single value on to its receiver.
 */
package unnamed;

public interface ValueForwarder
{
    void deliver(Object value);
}
