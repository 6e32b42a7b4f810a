/*
 * Holds one shared MainThreadExecutor, created when the class loads.
 */
package unnamed;

public final
class TaskThreads
{
    public static final MainThreadExecutor main = new MainThreadExecutor();
}
