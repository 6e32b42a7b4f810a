/*
 * Blocking loop: each pass queries the DownloadManager for one id, then either records an outcome
 * in preferences and returns, or sleeps and asks again; the activity's downloadStarted flag is
 * cleared however the loop ends.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import net.lorsarix.android.MainActivity;

/**
 * Watches one download about once a second until it fails, vanishes or succeeds; a successful
 * file becomes the ready update only when it is a newer build from the same signer.
 */
public final
class DownloadPoller implements Runnable
{
    private final MainActivity activity;
    private final long id;
    private final SharedPreferences preferences;
    private final boolean notify;

    public DownloadPoller(MainActivity activity, long id, SharedPreferences preferences, boolean notify)
    {
        this.activity = activity;
        this.id = id;
        this.preferences = preferences;
        this.notify = notify;
    }

    @Override
    public void run()
    {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            while (true) {
                // Defaults to failed, so a null cursor or a row that no longer exists is handled
                // as a failure.
                int status = DownloadManager.STATUS_FAILED;
                String uri = null;
                // try-with-resources closes the cursor on every pass, before any sleep.
                try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                    if (cursor != null && cursor.moveToFirst()) {
                        status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                        uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    }
                }
                // Failed or vanished: the download is removed from the manager, its tracking key
                // dropped and the state set to failed.
                if (status == DownloadManager.STATUS_FAILED) {
                    manager.remove(id);
                    preferences.edit()
                            .remove("update-download")
                            .putString("update-download-state", "failed")
                            .apply();
                    return;
                }
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // COLUMN_LOCAL_URI is a URI string; its path, or null when the manager gave
                    // none, is what isNewerSignedApk checks.
                    String path = uri == null ? null : Uri.parse(uri).getPath();
                    // Only an accepted file is promoted: its id moves from update-download to
                    // update-ready-id and the state becomes ready.
                    if (activity.isNewerSignedApk(path)) {
                        preferences.edit()
                                .remove("update-download")
                                .putLong("update-ready-id", id)
                                .putString("update-download-state", "ready")
                                .apply();
                        // Only when notify is set is the activity's pendingCheck runnable posted
                        // to its handler.
                        if (notify) {
                            activity.handler.post(activity.pendingCheck);
                        }
                    } else {
                        // A rejected file is removed and any earlier ready id is cleared too,
                        // leaving nothing marked for install.
                        manager.remove(id);
                        preferences.edit()
                                .remove("update-download")
                                .remove("update-ready-id")
                                .putString("update-download-state", "failed")
                                .apply();
                    }
                    return;
                }
                // Pending, running or paused statuses fall through to a one-second sleep and
                // another query.
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared; preferences are left as they were.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every exit path, including both returns, interruption and any runtime
            // exception from the query.
            activity.downloadStarted = false;
        }
    }
}
