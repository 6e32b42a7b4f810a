/*
 * A one-shot completion holder: the first setResult or setException ends the task, then starts
 * every queued listener on its executor. The accessors and the completion flag share the object
 * lock. Listener actions read the outcome through those synchronized getters when they run.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A task of the task runtime: each listener runs on its executor once the task ends, at once
 * when it has already ended.
 */
public final
class TaskImpl implements PendingTask
{
    /**
     * Listeners added before completion, each wrapped to post its action to its own executor;
     * finish drains this list and clears it.
     */
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    @Override
    public synchronized boolean isSuccessful()
    {
        // Success needs completion and no exception, so a task finished with setResult(null) still
        // counts as successful.
        return complete && exception == null;
    }

    @Override
    public synchronized Object getResult()
    {
        return result;
    }

    @Override
    public synchronized Exception getException()
    {
        return exception;
    }

    public void addOnSuccess(Executor executor, SuccessCallback callback)
    {
        listen(executor, () -> {
            // A failed task skips this callback; failures reach only addOnFailure listeners.
            if (isSuccessful()) {
                callback.dispatch(getResult());
            }
        });
    }

    public void addOnFailure(Executor executor, FailureListener listener)
    {
        listen(executor, () -> {
            if (getException() != null) {
                listener.onFailure(getException());
            }
        });
    }

    public void addOnComplete(Executor executor, CompleteListener listener)
    {
        listen(executor, () -> listener.onComplete(this));
    }

    public void setResult(Object value)
    {
        finish(value, null);
    }

    public void setException(Exception error)
    {
        finish(null, error);
    }

    private void listen(Executor executor, Runnable action)
    {
        synchronized (this) {
            // The check and the enqueue hold the same lock as finish, so a listener is either
            // queued before completion or run directly after it, and is never lost.
            if (!complete) {
                pending.add(() -> executor.execute(action));
                return;
            }
        }
        // Runs outside the lock, so an executor that runs the action inline does not call listener
        // code while holding the task's monitor.
        executor.execute(action);
    }

    private void finish(Object value, Exception error)
    {
        synchronized (this) {
            // A second setResult or setException throws, so the first call fixes the outcome.
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
        }
        // Notifies outside the lock; from here on listen sees complete as true, so no new entry
        // joins pending while this loop runs.
        for (Runnable notice : pending) {
            notice.run();
        }
        pending.clear();
    }
}
