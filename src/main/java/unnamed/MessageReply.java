/*
 * Receives the reply message after a key event has been handled.
 */
package unnamed;

public interface MessageReply
{
    void onKeyEventHandled(Object message);
}
