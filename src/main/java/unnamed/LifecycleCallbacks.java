/*
 * Application-wide lifecycle callbacks that copy each activity's state into
 * BaseActivity.lifecycleState; activities of other types are ignored.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    /**
     * Stores the state that the event leads to, as targetState reports it; each call overwrites
     * the last, so only the latest event counts.
     */
    private static void move(Activity activity, LifecycleEvent event)
    {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).lifecycleState = event.targetState();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state)
    {
        move(activity, LifecycleEvent.ON_CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        move(activity, LifecycleEvent.ON_START);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        move(activity, LifecycleEvent.ON_RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        move(activity, LifecycleEvent.ON_PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        move(activity, LifecycleEvent.ON_STOP);
    }

    /**
     * Saving instance state is not a lifecycle transition, so the stored state is left alone.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        move(activity, LifecycleEvent.ON_DESTROY);
    }
}
