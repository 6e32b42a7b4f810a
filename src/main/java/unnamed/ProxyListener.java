/*
 * Receives each camera frame so that it can be counted and dispatched.
 */
package unnamed;

public interface ProxyListener
{
    void countAndDispatch(ImageSource event);
}
