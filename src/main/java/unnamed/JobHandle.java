/*
 * Job that registers a CallbackAdapter to be invoked when it finishes.
 */
package unnamed;

public interface JobHandle
{
    void onCompletion(CallbackAdapter handler);
}
