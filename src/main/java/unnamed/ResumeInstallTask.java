/*
 * Two-step runnable: kind 0 does file cleanup on whatever thread runs it, then hops to the
 * activity's handler to continue as kind 1.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

import net.lorsarix.android.MainActivity;

/**
 * Kind 0, on its own thread, deletes stale update files and then posts kind 1, which watches a
 * tracked download on the main thread without offering the install.
 */
public final
class ResumeInstallTask implements Runnable
{
    private final MainActivity activity;
    private final int kind;

    public ResumeInstallTask(MainActivity activity, int kind)
    {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        if (kind == 0) {
            try {
                activity.deleteStaleUpdates();
            } catch (IOException error) {
                // A failed cleanup is only logged; the watch step is posted anyway, so a bad file
                // never blocks it.
                Log.w("MainActivity", "Could not delete stale updates", error);
            }
            // Posting through the handler moves the second step onto that handler's thread.
            activity.handler.post(new ResumeInstallTask(activity, 1));
        } else {
            // Any kind other than 0 takes this branch.
            activity.startDownloadWatch(false);
        }
    }
}
