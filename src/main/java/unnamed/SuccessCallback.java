/*
 * Receives a successful task's result, as TaskImpl.addOnSuccess dispatches it.
 */
package unnamed;

public interface SuccessCallback
{
    void dispatch(Object message);
}
