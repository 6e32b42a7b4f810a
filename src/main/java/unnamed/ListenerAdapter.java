/*
 * Callback that receives one untyped value.
 */
package unnamed;

public interface ListenerAdapter
{
    void handle(Object value);
}
