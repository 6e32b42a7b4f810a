/*
 * Factory for a synchronous executor, so a task's exceptions propagate straight out of execute.
 */
package unnamed;

import java.util.concurrent.Executor;

public final
class CallerExecutors
{
    /** An executor that runs each command on the calling thread. */
    public static Executor direct()
    {
        return Runnable::run;
    }
}
