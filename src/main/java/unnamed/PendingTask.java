/*
 * Outcome of a finished task: a success flag, plus its result or its exception.
 */
package unnamed;

public interface PendingTask
{
    boolean isSuccessful();

    Object getResult();

    Exception getException();
}
