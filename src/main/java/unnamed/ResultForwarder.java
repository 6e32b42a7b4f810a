/*
 * Passes one result object on to another receiver.
 */
package unnamed;

public interface ResultForwarder
{
    void forward(Object result);
}
