/*
 * Robolectric tests of the main activity shell: lifecycle tracking, notification channels, screen
 * privacy, and the channel calls for timezone, biometrics, privacy, sharing and alert sounds. Each
 * channel test builds a fresh activity and drives it through call, which captures the reply given
 * during the handler call. secure reads the FLAG_SECURE bit straight from the window attributes.
 */
package net.lorsarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.ChannelCall;
import unnamed.ChannelResult;
import unnamed.LifecycleState;

@RunWith(RobolectricTestRunner.class)
public final class AppShellTest {

	/** Sends one call to the activity's method channel, as the Dart side does: a success gives its value. */
	static Object call(final MainActivity activity,final String method,final Map<String,Object> arguments) {
		// The array lets the anonymous result write back. If the handler replies later or never,
		// the sentinel "no reply" is returned and fails the equality checks.
		final var reply = new Object[] {"no reply"};
		activity.methodCallHandler.onMethodCall(new ChannelCall(method,arguments),new ChannelResult() {
			@Override
			public void success(final Object value) {
				reply[0] = value;
			}

			@Override
			public void error(final String code,final String message,final Object details) {
				// Errors are flattened to "error " plus the code, dropping the message, so tests
				// compare values such as "error share".
				reply[0] = "error " + code;
			}

			@Override
			public void notImplemented() {
				reply[0] = "notImplemented";
			}
		});
		return reply[0];
	}

	static boolean secure(final MainActivity activity) {
		// Masks out the single flag bit, so other window flags don't affect the answer.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
	}

	@Test
	public void lifecycleStateFollowsTheCallbacks() {
		final var controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(RuntimeEnvironment.getApplication() instanceof LorsarixApplication);
		// setup drives create, start and resume, so the state begins at RESUMED; each reverse step
		// moves back exactly one state.
		assertEquals(LifecycleState.RESUMED,controller.get().lifecycleState);
		controller.pause();
		assertEquals(LifecycleState.STARTED,controller.get().lifecycleState);
		controller.stop();
		assertEquals(LifecycleState.CREATED,controller.get().lifecycleState);
		controller.destroy();
		assertEquals(LifecycleState.DESTROYED,controller.get().lifecycleState);
	}

	@Test
	public void creationMakesChannelsAndAppliesStoredPrivacy() {
		final var plain = Robolectric.setupActivity(MainActivity.class);
		assertFalse(secure(plain));
		final var manager = plain.getSystemService(NotificationManager.class);
		assertEquals(NotificationManager.IMPORTANCE_HIGH,manager.getNotificationChannel("lorsarix_alerts").getImportance());
		assertNull(manager.getNotificationChannel("lorsarix_silent").getSound());
		// commit writes synchronously, so the second activity built below already reads the stored
		// flag when it is created.
		plain.getPreferences(0).edit().putBoolean("biometric-privacy",true).commit();
		assertTrue(secure(Robolectric.setupActivity(MainActivity.class)));
	}

	@Test
	public void timezoneBiometricsAndUnknownMethod() {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(TimeZone.getDefault().getID(),call(activity,"timezone",null));
		final ShadowBiometricManager biometrics = Shadow.extract(activity.getSystemService(BiometricManager.class));
		// The shadow's answer is read on each call, so changing it between calls changes the reply
		// without a new activity.
		biometrics.setCanAuthenticate(false);
		assertEquals(false,call(activity,"biometricSupport",null));
		biometrics.setCanAuthenticate(true);
		assertEquals(true,call(activity,"biometricSupport",null));
		assertEquals("notImplemented",call(activity,"unknown",null));
	}

	@Test
	public void setAppPrivacyStoresAndAppliesOnlyLiteralTrue() {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		assertNull(call(activity,"setAppPrivacy",Map.of("enabled",true)));
		assertTrue(secure(activity));
		assertTrue(activity.getPreferences(0).getBoolean("biometric-privacy",false));
		// The string "true" counts as false: the flag is stored as false and FLAG_SECURE is
		// cleared.
		assertNull(call(activity,"setAppPrivacy",Map.of("enabled","true")));
		assertFalse(secure(activity));
		assertFalse(activity.getPreferences(0).getBoolean("biometric-privacy",true));
	}

	@Test
	public void shareDatePlanSharesOnlyAnAcceptableText() {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		assertNull(call(activity,"shareDatePlan",Map.of("text","Dinner at eight")));
		// The started intent wraps the share intent in EXTRA_INTENT, so the text is read from the
		// inner intent.
		final Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Dinner at eight",share.getStringExtra(Intent.EXTRA_TEXT));
		// Whitespace-only text and a 2501-character text are both rejected with the share error
		// code.
		assertEquals("error share",call(activity,"shareDatePlan",Map.of("text"," \n ")));
		assertEquals("error share",call(activity,"shareDatePlan",Map.of("text","x".repeat(2501))));
		// Neither rejected call started an activity, so the queue is empty after the one accepted
		// share.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void alertSoundPlaysAToneAndReleasesTheGeneratorLater() {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		final var looper = shadowOf(Looper.getMainLooper());
		// Drains the tasks queued during setup, so the next scheduled task checked below belongs
		// to this call.
		looper.idle();
		assertNull(call(activity,"alertSound",null));
		assertEquals(24,ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(Duration.ofMillis(160),ShadowToneGenerator.getPlayedTones().get(0).duration());
		// The release is scheduled 300 ms after the call, while the tone itself lasts 160 ms.
		assertEquals(Duration.ofMillis(300),looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
		looper.idleFor(Duration.ofMillis(300));
		// After 300 ms the scheduled release has run and nothing is left queued.
		assertTrue(looper.isIdle());
		// In silent ringer mode the call still answers null but plays no tone, so the count stays
		// at one.
		activity.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertNull(call(activity,"alertSound",null));
		assertEquals(1,ShadowToneGenerator.getPlayedTones().size());
	}
}
