/*
 * Runnable that switches on an integer kind to run one deferred action on the object it was built
 * with; any other kind does nothing.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ToneGenerator;

import net.lorsarix.android.MainActivity;

/**
 * Kind 11 offers the ready update's install while the screen is resumed, 25 releases a
 * ToneGenerator, 26 ends a scanner session's pause.
 */
public final
class DelayedTask implements Runnable
{
    public final int kind;
    public final Object target;

    public DelayedTask(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            case 11:
            {
                MainActivity activity = (MainActivity) target;
                // Reads the ready download's id; -1 is the default when no update has been marked
                // ready.
                SharedPreferences prefs = activity.getPreferences(MainActivity.PREFERENCES_MODE);
                long id = prefs.getLong("update-ready-id", -1L);
                // Bails out unless the activity is resumed and a ready download exists, so the
                // installer is not launched while the screen is in the background.
                if (!activity.resumed || id == -1L) {
                    return;
                }
                // Marks installation as under way both in memory and in preferences before
                // launching the viewer; apply writes the preference asynchronously.
                activity.installing = true;
                prefs.edit().putString("update-download-state", "installing").apply();
                // Looks up the downloaded file's content URI by id and opens it with the
                // package-archive MIME type, granting the receiving activity read access to that
                // URI.
                DownloadManager manager = (DownloadManager)
                        activity.getSystemService(Context.DOWNLOAD_SERVICE);
                activity.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(manager.getUriForDownloadedFile(id),
                                "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                break;
            }
            case 25:
                ((ToneGenerator) target).release();
                break;
            case 26:
                ((ScannerSession) target).paused = false;
                break;
            default:
        }
    }
}
