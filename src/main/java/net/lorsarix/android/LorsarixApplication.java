/*
 * Registers a LifecycleCallbacks instance for all activities once the application is created.
 */
package net.lorsarix.android;

import android.app.Application;

import unnamed.LifecycleCallbacks;

public final class LorsarixApplication extends Application {

	@Override
	public final void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new LifecycleCallbacks());
	}
}
