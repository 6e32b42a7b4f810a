/*
 * Reports through one boolean whether a key event was handled.
 */
package unnamed;

public interface KeyEventResponse
{
    void complete(boolean handled);
}
