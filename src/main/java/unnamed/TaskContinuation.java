/*
 * Maps a finished task to the next value in a chain.
 */
package unnamed;

public interface TaskContinuation
{
    Object then(PendingTask task);
}
