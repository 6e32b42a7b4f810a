/*
 * Notified with a finished PendingTask, whose methods give its outcome.
 */
package unnamed;

public interface CompleteListener
{
    void onComplete(PendingTask task);
}
