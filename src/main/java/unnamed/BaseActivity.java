/*
 * Activity base that holds a channel call handler and the lifecycle state that LifecycleCallbacks
 * keeps current.
 */
package unnamed;

import android.app.Activity;

/**
 * Stand-in for the Flutter host activity: the engine is not here, so the Dart side's method
 * channel calls reach methodCallHandler directly.
 */
public
class BaseActivity extends Activity
{
    public CallHandler methodCallHandler;
    public LifecycleState lifecycleState;
}
