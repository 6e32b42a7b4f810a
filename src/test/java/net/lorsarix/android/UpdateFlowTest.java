/*
 * Robolectric tests of the in-app update flow driven through the method channel: queuing a
 * download, checking the finished archive against the installed build, offering the install,
 * reporting status, cancelling, and removing stale files on the first resume. Every test starts
 * from an installed build at version code 41 signed by SIGNER. download plays a queued request to
 * a chosen status with an archive of a chosen version and signer, and await polls the main looper
 * until background work settles. Preference keys record the active download id, the ready id, the
 * URL and a state string, which the tests read back.
 */
package net.lorsarix.android;

import static net.lorsarix.android.AppShellTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public final class UpdateFlowTest {

	/**
	 * The accepted update URL: it ends in .apk on the expected host, with no port and no user
	 * info.
	 */
	static final String URL = "https://sampleapp.example/downloads/sampleapp-2.10.apk";
	/**
	 * SIGNER matches the installed build; OTHER is a foreign signer whose archives are refused.
	 */
	static final Signature SIGNER = new Signature(new byte[] {1,2,3});
	static final Signature OTHER = new Signature(new byte[] {4,5,6});
	/**
	 * The fields are built per test instance, so each test reads the download manager of its own
	 * fresh application.
	 */
	final DownloadManager downloads =
		RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
	final ShadowDownloadManager shadowDownloads = Shadow.extract(downloads);

	static SigningInfo signedBy(final Signature signer) {
		// The signatures are set through the shadow, and the returned info carries exactly one
		// signer.
		final var info = new SigningInfo();
		((ShadowSigningInfo)Shadow.extract(info)).setSignatures(new Signature[] {signer});
		return info;
	}

	/** The installed build is 41, signed by SIGNER. */
	@Before
	public void install() {
		final var application = RuntimeEnvironment.getApplication();
		// Changing the mutable package info changes what the activity later reads for its own
		// package, so version and signer checks see 41 and SIGNER.
		final var installed = shadowOf(application.getPackageManager())
			.getInternalMutablePackageInfo(application.getPackageName());
		installed.setLongVersionCode(41);
		installed.signingInfo = signedBy(SIGNER);
	}

	/** The file at the path reads as an archive of this package. */
	static void archive(final String path,final long code,final Signature signer) {
		final var application = RuntimeEnvironment.getApplication();
		final var info = new PackageInfo();
		info.packageName = application.getPackageName();
		info.setLongVersionCode(code);
		info.signingInfo = signedBy(signer);
		// Registers the info for that exact path, so only an archive lookup with the same path
		// sees it.
		shadowOf(application.getPackageManager()).setPackageArchiveInfo(path,info);
	}

	ShadowDownloadManager.ShadowRequest request(final long id) {
		// The request shadow exposes the destination, URI, status and byte counts that the tests
		// set or read.
		return Shadow.extract(shadowDownloads.getRequest(id));
	}

	static void await(final BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each
		// time so results posted there can run.
		for(var tries = 0; tries < 200; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		// Reached only when the condition never held, so the test fails instead of passing
		// silently.
		fail("condition not reached");
	}

	/** Queues the update through the channel and plays the download to its end. */
	long download(final MainActivity activity,final int status,final long code,final Signature signer) {
		// The reply true confirms the queuing; the id is then read from preferences, with -1 when
		// none is stored.
		assertEquals(true,call(activity,"downloadUpdate",Map.of("url",URL)));
		final var id = activity.getPreferences(0).getLong("update-download",-1);
		// The archive info is registered before the status is set, so any check triggered by the
		// status already finds the chosen version and signer.
		archive(request(id).getDestination().getPath(),code,signer);
		request(id).setStatus(status);
		return id;
	}

	static String state(final SharedPreferences preferences) {
		return preferences.getString("update-download-state",null);
	}

	@Test
	public void downloadUpdateQueuesOnlyAnAcceptedUrlOnce() {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		// Each of these differs from the accepted URL in one way, and none leaves a request
		// queued, as the final count of 1 confirms.
		for(final var url : new String[] {
			"https://other.example/downloads/sampleapp-2.apk",
			"https://sampleapp.example:8443/downloads/sampleapp-2.apk",
			"https://user@sampleapp.example/downloads/sampleapp-2.apk",
			"https://sampleapp.example/downloads/sampleapp-2.apk.old"
		}) {
			assertEquals("error download",call(activity,"downloadUpdate",Map.of("url",url)));
		}
		assertEquals(true,call(activity,"downloadUpdate",Map.of("url",URL)));
		final var preferences = activity.getPreferences(0);
		assertEquals(URL,request(preferences.getLong("update-download",-1)).getUri().toString());
		assertEquals(URL,preferences.getString("update-download-url",null));
		// After queuing, preferences hold the id, the URL and the state downloading.
		assertEquals("downloading",state(preferences));
		assertEquals("Downloading update. Installation will be offered when ready.",ShadowToast.getTextOfLatestToast());
		assertTrue(activity.downloadStarted);
		// A second request for the same URL is refused while the first is active, so only one
		// request exists.
		assertEquals("error download",call(activity,"downloadUpdate",Map.of("url",URL)));
		assertEquals(1,shadowDownloads.getRequestCount());
	}

	@Test
	public void aNewerSignedDownloadBecomesReadyAndTheInstallIsOffered() throws Exception {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		final var preferences = activity.getPreferences(0);
		// Version 42 from SIGNER is newer than the installed 41 and has a matching signer, which
		// is the accepted case.
		final var id = download(activity,DownloadManager.STATUS_SUCCESSFUL,42,SIGNER);
		// peek leaves the intent in place so the next line can take it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		final var install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW,install.getAction());
		assertEquals("application/vnd.android.package-archive",install.getType());
		// The install intent carries a read grant so the receiving activity can open the archive.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Once the install is offered, the id moves from update-download to update-ready-id and
		// the state becomes installing.
		assertEquals(id,preferences.getLong("update-ready-id",-1));
		assertFalse(preferences.contains("update-download"));
		assertEquals("installing",state(preferences));
	}

	@Test
	public void anUpdateReadyWhileThePauseLastsIsNotOffered() throws Exception {
		// pause takes the activity out of the resumed state, so a finished download is recorded as
		// ready but not offered.
		final var activity = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
		download(activity,DownloadManager.STATUS_SUCCESSFUL,42,SIGNER);
		// Waits for downloadStarted to clear, then one more idle runs anything that was posted to
		// the main looper.
		await(() -> !activity.downloadStarted);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ready",state(activity.getPreferences(0)));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anOlderForeignOrFailedDownloadEndsFailed() throws Exception {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		final var preferences = activity.getPreferences(0);
		// Three failures: the same version 41, a foreign signer, and a failed download. Each ends
		// with both ids and the request removed.
		for(final var outcome : new Object[][] {
			{DownloadManager.STATUS_SUCCESSFUL,41L,SIGNER},
			{DownloadManager.STATUS_SUCCESSFUL,42L,OTHER},
			{DownloadManager.STATUS_FAILED,42L,SIGNER}
		}) {
			// The same activity is reused, and download asserts the reply true, so each round also
			// shows that an earlier failure doesn't block a new download.
			final var id = download(activity,(int)outcome[0],(long)outcome[1],(Signature)outcome[2]);
			// Both must hold: the started flag has cleared and the recorded state is failed.
			await(() -> !activity.downloadStarted && "failed".equals(state(preferences)));
			assertFalse(preferences.contains("update-download"));
			assertFalse(preferences.contains("update-ready-id"));
			assertNull(shadowDownloads.getRequest(id));
		}
		// No install was offered in any of the rounds.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void updateDownloadStatusReadsTheDownload() {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		final var preferences = activity.getPreferences(0);
		// The download is queued directly and recorded in preferences, without going through
		// downloadUpdate.
		final var id = downloads.enqueue(new DownloadManager.Request(Uri.parse(URL)));
		preferences.edit().putLong("update-download",id).putString("update-download-url",URL).commit();
		request(id).setTotalSize(100);
		request(id).setBytesSoFar(40);
		request(id).setStatus(DownloadManager.STATUS_RUNNING);
		// A running download maps to downloading and active true, with the byte counts as longs:
		// 40 of 100.
		assertEquals(
			Map.of("url",URL,"state","downloading","active",true,"downloaded",40L,"total",100L),
			call(activity,"updateDownloadStatus",null)
		);
		// Each download manager status maps to one state string; a successful download that is not
		// yet recorded as ready reports verifying.
		for(final var expected : new Object[][] {
			{DownloadManager.STATUS_PAUSED,"paused"},
			{DownloadManager.STATUS_PENDING,"pending"},
			{DownloadManager.STATUS_FAILED,"failed"},
			{DownloadManager.STATUS_SUCCESSFUL,"verifying"}
		}) {
			request(id).setStatus((int)expected[0]);
			assertEquals(expected[1],((Map)call(activity,"updateDownloadStatus",null)).get("state"));
		}
		// With no active id and a ready id present, the reply comes from the stored state ready.
		preferences.edit().remove("update-download").putLong("update-ready-id",id)
			.putString("update-download-state","ready").commit();
		assertEquals("ready",((Map)call(activity,"updateDownloadStatus",null)).get("state"));
		// Once the ready download is gone from the manager, the status reports failed and
		// inactive, and also stores failed.
		downloads.remove(id);
		final var status = (Map)call(activity,"updateDownloadStatus",null);
		assertEquals("failed",status.get("state"));
		assertEquals(false,status.get("active"));
		assertEquals("failed",state(preferences));
	}

	@Test
	public void installDownloadedUpdateOffersTheReadyUpdateAgainAfterAResume() throws Exception {
		final var controller = Robolectric.buildActivity(MainActivity.class).setup();
		final var activity = controller.get();
		// Nothing is ready yet, so the install call fails with the install error code.
		assertEquals("error install",call(activity,"installDownloadedUpdate",null));
		download(activity,DownloadManager.STATUS_SUCCESSFUL,42,SIGNER);
		await(() -> shadowOf(activity).getNextStartedActivity() != null);
		// Pausing and resuming turns installing back into ready, so a second install call is
		// accepted.
		controller.pause().resume();
		assertEquals("ready",state(activity.getPreferences(0)));
		assertEquals(true,call(activity,"installDownloadedUpdate",null));
		// The second offer sets the state back to installing.
		await(() -> shadowOf(activity).getNextStartedActivity() != null);
		assertEquals("installing",state(activity.getPreferences(0)));
	}

	@Test
	public void cancelUpdateDownloadRemovesBothDownloads() {
		final var activity = Robolectric.setupActivity(MainActivity.class);
		// Two downloads are queued and recorded as active and ready; one cancel removes both and
		// records cancelled.
		final var current = downloads.enqueue(new DownloadManager.Request(Uri.parse(URL)));
		final var ready = downloads.enqueue(new DownloadManager.Request(Uri.parse(URL)));
		final var preferences = activity.getPreferences(0);
		preferences.edit().putLong("update-download",current).putLong("update-ready-id",ready).commit();
		assertEquals(true,call(activity,"cancelUpdateDownload",null));
		assertEquals(0,shadowDownloads.getRequestCount());
		assertFalse(preferences.contains("update-download"));
		assertFalse(preferences.contains("update-ready-id"));
		assertEquals("cancelled",state(preferences));
	}

	@Test
	public void theFirstResumeDeletesStaleUpdatesAndWatchesWithoutOffering() throws Exception {
		final var controller = Robolectric.buildActivity(MainActivity.class);
		final var activity = controller.get();
		// The files are placed in the app's external downloads directory before setup, so the
		// first resume sees them.
		final var directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		final var stale = new File(directory,"update-1.apk");
		final var newer = new File(directory,"update-99.apk");
		final var foreign = new File(directory,"update-2.apk");
		final var unmatched = new File(directory,"notes.apk");
		final var zeroCode = new File(directory,"update-4.apk");
		for(final var file : new File[] {stale,newer,foreign,unmatched,zeroCode}) {
			file.createNewFile();
			// Version codes: newer 99, zeroCode 0, the rest 40, and only foreign is signed by
			// OTHER. Only stale is deleted, although foreign, unmatched and zeroCode are also
			// below 41.
			archive(file.getPath(),file == newer ? 99 : file == zeroCode ? 0 : 40,file == foreign ? OTHER : SIGNER);
		}
		// stale is the recorded ready download at 40; tracked is the active download pointing at
		// the newer archive at 99.
		final var staleId = downloads.enqueue(new DownloadManager.Request(Uri.parse(URL)).setDestinationUri(Uri.fromFile(stale)));
		final var tracked = downloads.enqueue(new DownloadManager.Request(Uri.parse(URL)).setDestinationUri(Uri.fromFile(newer)));
		request(staleId).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		request(tracked).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		final var preferences = activity.getPreferences(0);
		preferences.edit().putLong("update-ready-id",staleId).putLong("update-download",tracked).commit();
		// setup runs the first create, start and resume only now, once the files and preferences
		// are in place.
		controller.setup();
		// The tracked download, at 99 over the installed 41, is promoted to ready.
		await(() -> preferences.getLong("update-ready-id",-1) == tracked);
		assertFalse(stale.exists());
		assertTrue(newer.exists() && foreign.exists() && unmatched.exists() && zeroCode.exists());
		assertNull(shadowDownloads.getRequest(staleId));
		assertEquals("ready",state(preferences));
		// Although an update became ready, the first resume offers no install.
		assertNull(shadowOf(activity).getNextStartedActivity());
		final var later = new File(directory,"update-3.apk");
		later.createNewFile();
		archive(later.getPath(),40,SIGNER);
		// A later resume doesn't repeat the cleanup: a matching file at 40 created after the first
		// resume survives.
		controller.pause().resume();
		// A fixed sleep replaces await here, because the check is that nothing happens.
		Thread.sleep(300);
		assertTrue(later.exists());
	}
}
