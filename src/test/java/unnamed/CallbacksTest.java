/*
 * Exercises PluginHandler's routing by kind, its task completion and failure paths, the token
 * retry, and key event replies, all against one Receiver that records each call as a string in
 * received. Each test compares the full recorded list, so both the order and the count of
 * deliveries are checked. task builds a TaskImpl that has already finished.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class CallbacksTest
{
    final List<String> received = new ArrayList<>();

    /** The other side of every callback: it records what reaches it. */
    final class Receiver implements ValueForwarder, ResultForwarder, ListenerAdapter, CredentialCallback,
            CredentialErrorCallback, LocationClient, AuthCallback, KeyEventResponse, ChannelResult
    {
        /**
         * Each method gives its entry a distinct prefix, so the recorded list shows which
         * interface was reached.
         */
        @Override public void deliver(Object value) { received.add("deliver " + value); }
        @Override public void forward(Object result) { received.add("forward " + result); }
        @Override public void handle(Object value) { received.add("handle " + value); }
        @Override public void onResult(Object result) { received.add("credential " + result); }
        @Override public void onError(Object error) { received.add("credential error " + error); }
        @Override public void onLocation(Location location) { received.add("location " + location.getProvider()); }
        @Override public void reportError(ErrorCodes code) { received.add("location error " + code); }
        @Override public void onError(AuthError error) { received.add(error.type + " " + error.message); }
        @Override public void complete(boolean handled) { received.add("key " + handled); }
        @Override public void success(Object result) { received.add("success " + result); }
        @Override public void error(String code, String message, Object details) { received.add(code + ": " + message); }
        @Override public void notImplemented() { received.add("notImplemented"); }
    }

    final Receiver receiver = new Receiver();

    /**
     * A null error gives a successful task with the result; any error gives a failed task, and the
     * result is dropped.
     */
    static TaskImpl task(Object result, Exception error)
    {
        TaskImpl task = new TaskImpl();
        if (error == null) {
            task.setResult(result);
        } else {
            task.setException(error);
        }
        return task;
    }

    @Test
    public void dispatchHandsEachKindToItsReceiver()
    {
        // Per the expected list, kinds 4 and 5 both deliver, 6 and 7 reach the credential
        // callbacks, 13 reaches handle, and 99 reaches forward.
        for (int kind : new int[] {4, 5, 6, 7, 13, 99}) {
            new PluginHandler(kind, receiver).dispatch("m" + kind);
        }
        new PluginHandler(11, receiver).dispatch(new Location("gps"));
        // Kind 10 resumes the settings request it wraps; the dispatched value is null.
        new PluginHandler(10, new SettingsRequest(() -> received.add("resumed"))).dispatch(null);
        assertEquals(List.of("deliver m4", "deliver m5", "credential m6", "credential error m7", "handle m13",
                "forward m99", "location gps", "resumed"), received);
    }

    @Test
    public void locationSettingsAnswerTheChannel()
    {
        PluginHandler handler = new PluginHandler(9, new ServiceStatusRequest(receiver));
        // A failed task and a successful task with a null result both answer
        // locationServicesDisabled. A settings response answers true when either flag is set; for
        // example {false,false} gives false.
        handler.onComplete(task(null, new Exception("no settings")));
        handler.onComplete(task(null, null));
        for (boolean[] states : new boolean[][] {{true, false}, {false, true}, {false, false}}) {
            handler.onComplete(task(new SettingsResponse(new SettingsResult(new SettingsStates(states[0], states[1]))), null));
        }
        // The expected error text joins the code and its description with ": ", the way the
        // Receiver records it.
        String disabled = "locationServicesDisabled: " + ErrorCodes.locationServicesDisabled.description();
        assertEquals(List.of(disabled, disabled, "success true", "success true", "success false"), received);
    }

    @Test
    public void failuresReachTheLocationClientOrTheAuthCallback()
    {
        new PluginHandler(12, receiver).onFailure(new Exception("no fix"));
        new PluginHandler(0, receiver).onFailure(new Exception("denied"));
        // Kind 12 reports errorWhileAcquiringPosition to the location client; kind 0 reports the
        // message as an AUTHORIZE_FAILURE error to the auth callback.
        assertEquals(List.of("location error errorWhileAcquiringPosition", "AUTHORIZE_FAILURE denied"), received);
    }

    @Test
    public void onlyAnAlreadyUsedIdIsRetriedAfterClearingTheCache() throws Exception
    {
        // A real temporary file lets the test see whether the cached installation is cleared.
        File cache = File.createTempFile("installation", ".json");
        PluginHandler handler = new PluginHandler(0, new TokenFetcher(new InstallationsService(new InstallationStore(cache))) {
            @Override
            public Object retry()
            {
                return "retried";
            }
        });
        TaskImpl success = task("token", null);
        // A successful task and an unrelated failure come back unchanged, and the cache file
        // survives both.
        assertSame(success, handler.then(success));
        TaskImpl other = task(null, new Exception("SERVICE_NOT_AVAILABLE"));
        assertSame(other, handler.then(other));
        assertTrue(cache.exists());
        // Only the FID_ALREADY_USED failure deletes the cache file and returns retry's result.
        assertEquals("retried", handler.then(task(null, new Exception("FID_ALREADY_USED: fid"))));
        assertFalse(cache.exists());
    }

    @Test
    public void keyEventRepliesCompleteTheResponseOnce() throws Exception
    {
        // The outer handler wraps an inner one around the receiver, and the receiver gets the key
        // completion.
        PluginHandler reply = new PluginHandler(0, new PluginHandler(0, receiver));
        reply.onKeyEventHandled(new JSONObject("{\"handled\":true}"));
        reply.onKeyEventHandled(null);
        // Only a JSON boolean true counts as handled: null and the string perhaps both complete
        // with false, once per reply.
        reply.onKeyEventHandled(new JSONObject("{\"handled\":\"perhaps\"}"));
        assertEquals(List.of("key true", "key false", "key false"), received);
    }
}
