/*
 * Main activity that runs a self-update flow on top of DownloadManager and this activity's own
 * preferences. The active download id is kept under "update-download" and a finished one under
 * "update-ready-id", with "update-download-url" and "update-download-state" beside them.
 * getUpdateStatus merges these keys with the live DownloadManager row into a five-key map, and
 * startDownloadWatch hands the active id to a background DownloadPoller. deleteStaleUpdates
 * removes downloaded APKs that can no longer upgrade the app, along with their download entries,
 * while isNewerSignedApk applies the same package and signer test to accept an APK. The lifecycle
 * methods create the notification channels, apply screen-capture protection, cancel the pending
 * check on pause and reset an interrupted install on resume.
 */
package net.lorsarix.android;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import unnamed.ArrayUtils;
import unnamed.BaseActivity;
import unnamed.CollectionUtils;
import unnamed.DelayedTask;
import unnamed.DownloadPoller;
import unnamed.Equality;
import unnamed.ListUtils;
import unnamed.MapUtils;
import unnamed.PluginHandler;
import unnamed.ResumeInstallTask;
import unnamed.StatusEntry;

public final class MainActivity extends BaseActivity {

	/**
	 * getPreferences with this mode reads a private preferences file tied to this activity, so
	 * every key used here is invisible to other activities.
	 */
	public static final int PREFERENCES_MODE = Context.MODE_PRIVATE;
	/**
	 * The handler is bound to the main looper, so pendingCheck always runs on the UI thread no
	 * matter which thread posts it.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final DelayedTask pendingCheck = new DelayedTask(11,this);
	/**
	 * Volatile because it is read and set on the main thread in onResume while other threads may
	 * observe it.
	 */
	public volatile boolean resumeTaskStarted;
	public boolean resumed;
	public boolean downloadStarted;
	public boolean installing;

	/**
	 * Returns true only when the APK at path has this app's package name, a strictly higher
	 * version code and exactly one signer equal to the single signer of the installed build. For
	 * example, code 42 against installed 41 with a matching key passes, while a signer array of
	 * length two fails. Any exception, such as an unreadable archive, yields false.
	 */
	public final boolean isNewerSignedApk(final String path) {
		try {
			final var sdk = Build.VERSION.SDK_INT;
			// From API 28 the signing certificates come from signingInfo, and the older signatures
			// field is used below that level.
			final int flags =
				sdk >= Build.VERSION_CODES.P ?
				PackageManager.GET_SIGNING_CERTIFICATES :
				PackageManager.GET_SIGNATURES;
			final var manager = getPackageManager();
			final var archive = manager.getPackageArchiveInfo(path,flags);
			final var installed = manager.getPackageInfo(getPackageName(),flags);
			if(
				archive == null ||
				!Equality.areEqual(
					archive.packageName,
					getPackageName()
				)
			) {
				return false;
			}
			final long archiveCode =
				sdk >= Build.VERSION_CODES.P ?
				archive.getLongVersionCode() :
				archive.versionCode;
			final long installedCode =
				sdk >= Build.VERSION_CODES.P ?
				installed.getLongVersionCode() :
				installed.versionCode;
			final Signature[] archiveSigners;
			final Signature[] installedSigners;
			if(sdk >= Build.VERSION_CODES.P) {
				final var history = archive.signingInfo;
				archiveSigners =
					history == null ?
					null :
					history.getApkContentsSigners();
			} else {
				archiveSigners = archive.signatures;
			}
			if(sdk >= Build.VERSION_CODES.P) {
				final var history = installed.signingInfo;
				installedSigners =
					history == null ?
					null :
					history.getApkContentsSigners();
			} else {
				installedSigners = installed.signatures;
			}
			// Requiring exactly one signer on both sides means an APK with several signers is
			// never accepted, even when one of them matches.
			return archiveCode > installedCode &&
				archiveSigners != null &&
				archiveSigners.length == 1 &&
				installedSigners != null &&
				installedSigners.length == 1 &&
				Equality.areEqual(
					archiveSigners[0],
					installedSigners[0]
				);
		} catch(final Exception failure) {
			return false;
		}
	}

	/**
	 * Only files directly inside the app's external Downloads directory are considered. Stale
	 * files are deleted in any case, but preferences are written only when a tracked download
	 * pointed at one of them.
	 */
	public final void deleteStaleUpdates() throws IOException {
		final var directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if(directory == null) {
			return;
		}
		final var root = directory.getCanonicalFile();
		if(root == null) {
			return;
		}
		final var children = root.listFiles();
		if(children == null) {
			return;
		}
		// Update APKs of this package, signed by the same key, that are no newer than the installed build
		final var stale = new ArrayList<File>();
		for(final var child : children) {
			// The canonical parent check excludes entries that resolve outside the directory, for
			// example symbolic links. The digits in the name are never compared, because the
			// version comes from the archive itself.
			if(
				!child.isFile() ||
				!Equality.areEqual(
					child.getCanonicalFile().getParentFile(),
					root
				) ||
				!Pattern.compile("update-[0-9]+\\.apk").matcher(child.getName()).matches()
			) {
				continue;
			}
			try {
				final var sdk = Build.VERSION.SDK_INT;
				final int flags =
					sdk >= Build.VERSION_CODES.P ?
					PackageManager.GET_SIGNING_CERTIFICATES :
					PackageManager.GET_SIGNATURES;
				final var manager = getPackageManager();
				final var archive = manager.getPackageArchiveInfo(
					child.getPath(),
					flags
				);
				final var installed = manager.getPackageInfo(
					getPackageName(),
					flags
				);
				final var archiveCode =
					archive == null ?
					null :
					(
						sdk >= Build.VERSION_CODES.P ?
						Long.valueOf(archive.getLongVersionCode()) :
						Long.valueOf(archive.versionCode)
					);
				final long installedCode =
					sdk >= Build.VERSION_CODES.P ?
					installed.getLongVersionCode() :
					installed.versionCode;
				final Signature[] archiveSigners;
				final Signature[] installedSigners;
				if(sdk >= Build.VERSION_CODES.P) {
					final var history =
						archive == null ?
						null :
						archive.signingInfo;
					archiveSigners = history == null ? null : history.getApkContentsSigners();
				} else {
					archiveSigners =
						archive == null ?
						null :
						archive.signatures;
				}
				if(sdk >= Build.VERSION_CODES.P) {
					final var history = installed.signingInfo;
					installedSigners = history == null ? null : history.getApkContentsSigners();
				} else {
					installedSigners = installed.signatures;
				}
				final var same = Equality.areEqual(
					archive == null ? null : archive.packageName,
					getPackageName()
				);
				final var signerMatches = archiveSigners != null &&
					archiveSigners.length == 1 &&
					installedSigners != null &&
					installedSigners.length == 1 &&
					Equality.areEqual(
					archiveSigners[0],
					installedSigners[0]
				);
				// A code of 0 or less, or an unparsable archive, leaves the file in place.
				if(archiveCode == null || archiveCode.longValue() <= 0L) {
					continue;
				}
				// A file is kept if it could still upgrade the app: for example, with installed
				// code 41, update-42.apk survives and update-40.apk or update-41.apk is removed. A
				// foreign package or a different key also keeps the file.
				if(
					archiveCode.longValue() > installedCode ||
					!same ||
					!signerMatches
				) {
					continue;
				}
			} catch(final Exception failure) {
				// Files that throw while being inspected are kept rather than deleted.
				continue;
			}
			stale.add(child);
		}
		if(stale.isEmpty()) {
			return;
		}
		final var paths = new ArrayList<String>(
			ListUtils.collectionSizeOrDefault(stale)
		);
		for(final var file : stale) {
			paths.add(file.getCanonicalPath());
		}
		final var staleSet = CollectionUtils.toSet(paths);
		final var preferences = getPreferences(PREFERENCES_MODE);
		final var manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		var removed = false;
		var removedCurrent = false;
		final var preferencesEditor = preferences.edit();
		// Both tracked ids are checked, and a download entry is dropped only if its local file
		// resolves to one of the stale canonical paths.
		for(final String key : ArrayUtils.listOf(
			new String[] {
				"update-download",
				"update-ready-id"
			}
		)) {
			final var identifier = preferences.getLong(key,-1L);
			if(identifier == -1L) {
				continue;
			}
			try(
				final var cursor = manager.query(
					new DownloadManager.Query().setFilterById(identifier)
				)
			) {
				if(cursor == null || !cursor.moveToFirst()) {
					continue;
				}
				final var uri = cursor.getString(
					cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
				);
				final String path;
				if(uri == null) {
					path = null;
				} else {
					final var parsed = Uri.parse(uri).getPath();
					path = parsed == null ? null : new File(parsed).getCanonicalPath();
				}
				if(!staleSet.contains(path)) {
					continue;
				}
				// DownloadManager.remove also deletes the downloaded file, so the exists check
				// below skips files that are already gone.
				manager.remove(identifier);
				preferencesEditor.remove(key);
				removed = true;
				if(Equality.areEqual(key,"update-download")) {
					removedCurrent = true;
				}
			}
		}
		for(final var file : stale) {
			if(file.exists()) {
				file.delete();
			}
		}
		// The URL is cleared and the state reset to idle only if the active download was removed
		// or no active download remains. Removing only the ready id while a download runs leaves
		// those keys untouched.
		if(
			removed &&
			(
				removedCurrent ||
				preferences.getLong("update-download",-1L) == -1L
			)
		) {
			preferencesEditor.remove(
				"update-download-url"
			).putString(
				"update-download-state",
				"idle"
			);
		}
		if(removed) {
			preferencesEditor.apply();
		}
	}

	/**
	 * Keys are inserted as url, state, active, downloaded, total. With no stored id the defaults
	 * are returned: saved state, active false, 0 bytes and a total of -1.
	 */
	public final LinkedHashMap getUpdateStatus() {
		final var preferences = getPreferences(PREFERENCES_MODE);
		final var current = preferences.getLong("update-download",-1L);
		// The active download id wins, and the ready id is used only when none is active. Because
		// of this, active is true only for the active id.
		var identifier = current;
		if(identifier == -1L) {
			identifier = preferences.getLong("update-ready-id",-1L);
		}
		final var url = preferences.getString("update-download-url","");
		final var savedState = preferences.getString(
			"update-download-state",
			"idle"
		);
		final LinkedHashMap status = new LinkedHashMap<>(MapUtils.mapCapacity(5));
		MapUtils.putAll(
			status,
			new StatusEntry[] {
				new StatusEntry(
					"url",
					url != null ? url : ""
				),
				new StatusEntry(
					"state",
					savedState != null ? savedState : "idle"
				),
				new StatusEntry(
					"active",
					Boolean.valueOf(current != -1L)
				),
				new StatusEntry(
					"downloaded",
					Long.valueOf(0L)
				),
				new StatusEntry(
					"total",
					Long.valueOf(-1L)
				)
			}
		);
		if(identifier == -1L) {
			return status;
		}
		final var manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		try(
			final var cursor = manager.query(
				new DownloadManager.Query().setFilterById(identifier)
			)
		) {
			if(cursor != null && cursor.moveToFirst()) {
				status.put(
					"downloaded",
					Long.valueOf(
						cursor.getLong(
							cursor.getColumnIndexOrThrow(
								DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR
							)
						)
					)
				);
				status.put(
					"total",
					Long.valueOf(
						cursor.getLong(
							cursor.getColumnIndexOrThrow(
								DownloadManager.COLUMN_TOTAL_SIZE_BYTES
							)
						)
					)
				);
				status.put(
					"state",
					switch(
						cursor.getInt(
							cursor.getColumnIndexOrThrow(
								DownloadManager.COLUMN_STATUS
							)
						)
					) {
						case DownloadManager.STATUS_FAILED -> "failed";
						case DownloadManager.STATUS_PAUSED -> "paused";
						case DownloadManager.STATUS_PENDING -> "pending";
						// A finished download is reported as "verifying" while it is still stored
						// as active. Otherwise the saved state is passed through, for example
						// "installing", and falls back to "ready".
						case DownloadManager.STATUS_SUCCESSFUL -> {
							if(current != -1L) {
								yield "verifying";
							}
							final var ready = preferences.getString(
								"update-download-state",
								"ready"
							);
							yield ready != null ? ready : "ready";
						}
						// Covers STATUS_RUNNING and any status not listed above.
						default -> "downloading";
					}
				);
			} else {
				// A missing row is persisted as failed and the active id is dropped, so the next
				// call reads the saved "failed" state.
				preferences.edit().remove("update-download").putString(
					"update-download-state",
					"failed"
				).apply();
				status.put("active",Boolean.FALSE);
				status.put("state","failed");
			}
		}
		return status;
	}

	/**
	 * Starts at most one poller at a time per activity instance: downloadStarted is cleared only
	 * by the poller when it ends. Nothing starts while installing.
	 */
	public final void startDownloadWatch(final boolean notify) {
		final var preferences = getPreferences(PREFERENCES_MODE);
		final var identifier = preferences.getLong("update-download",-1L);
		if(identifier != -1L && !downloadStarted && !installing) {
			// The flag is set on the calling thread before the thread starts, so a second call
			// made before the poller runs does not start another one.
			downloadStarted = true;
			new Thread(
				new DownloadPoller(
					this,
					identifier,
					preferences,
					notify
				)
			).start();
		}
	}

	@Override
	public final void onCreate(final Bundle state) {
		super.onCreate(state);
		// methodCallHandler is an inherited field, and it is assigned before anything else here.
		methodCallHandler = new PluginHandler(0,this);
		final var manager = getSystemService(NotificationManager.class);
		// Both channels hide their content on the lock screen. The silent one uses default
		// importance with sound and vibration turned off. Creating channels that already exist
		// does not overwrite settings the user has changed.
		final var alerts = new NotificationChannel(
			"lorsarix_alerts",
			"Lorsarix alerts",
			NotificationManager.IMPORTANCE_HIGH
		);
		alerts.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		final var silent = new NotificationChannel(
			"lorsarix_silent",
			"Silent Lorsarix alerts",
			NotificationManager.IMPORTANCE_DEFAULT
		);
		silent.setSound(null,null);
		silent.enableVibration(false);
		silent.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		manager.createNotificationChannels(
			ArrayUtils.listOf(
				new NotificationChannel[] {
					alerts,
					silent
				}
			)
		);
		final var preferences = getPreferences(PREFERENCES_MODE);
		// FLAG_SECURE blocks screenshots and the recents preview. It is cleared explicitly so that
		// turning the preference off takes effect when the activity is recreated.
		if(preferences.getBoolean("biometric-privacy",false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	public final void onPause() {
		resumed = false;
		// Removing the queued callback stops pendingCheck from firing while the activity is not in
		// the foreground.
		handler.removeCallbacks(pendingCheck);
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		resumed = true;
		final var preferences = getPreferences(PREFERENCES_MODE);
		// Coming back while the state is still "installing" means the install did not replace the
		// app. The state is rolled back to "ready" and installing is cleared so startDownloadWatch
		// can run again.
		if(
			Equality.areEqual(
				preferences.getString("update-download-state","idle"),
				"installing"
			)
		) {
			installing = false;
			preferences.edit().putString(
				"update-download-state",
				"ready"
			).apply();
		}
		// Only the first resume of this instance starts ResumeInstallTask, and later resumes
		// return early while the flag stays set.
		if(resumeTaskStarted) {
			return;
		}
		resumeTaskStarted = true;
		new Thread(
			new ResumeInstallTask(this,0)
		).start();
	}
}
