/*
 * Runs as a test only to host the activity; it asserts nothing and prints its output to standard
 * out. Calls run one at a time, each followed by draining the main looper, so replies posted there
 * print before the next call starts.
 */
package net.lorsarix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelCall;
import unnamed.ChannelResult;

/**
 * The start: launches MainActivity under Robolectric and plays the Dart side, sending each call of
 * -Dcalls ("method {json arguments};method ...") to the method channel and printing each reply.
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {

	@Test
	public void start() throws Exception {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		// An unset property gives an empty string, which splits into one empty entry that is then
		// skipped.
		for(final var call : System.getProperty("calls","").split(";")) {
			final var text = call.trim();
			if(text.isEmpty()) {
				continue;
			}
			final var space = text.indexOf(' ');
			// The first space splits the name from the arguments; for example share {"text":"hi"}
			// gives the name share and that JSON object. A call with no space gets null arguments.
			final var name = space < 0 ? text : text.substring(0,space);
			Map<String,Object> arguments = null;
			if(space >= 0) {
				final var json = new JSONObject(text.substring(space + 1));
				arguments = new HashMap<>();
				for(final Iterator<String> keys = json.keys(); keys.hasNext();) {
					final var key = keys.next();
					// JSON null is turned into Java null; otherwise JSONObject.get would hand back
					// its NULL sentinel object.
					arguments.put(key,json.isNull(key) ? null : json.get(key));
				}
			}
			activity.methodCallHandler.onMethodCall(new ChannelCall(name,arguments),new ChannelResult() {
				@Override
				public void success(final Object value) {
					System.out.println(name + " -> success " + value);
				}

				@Override
				public void error(final String code,final String message,final Object details) {
					System.out.println(name + " -> error " + code + " " + message);
				}

				@Override
				public void notImplemented() {
					System.out.println(name + " -> notImplemented");
				}
			});
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
