/*
 * Logs errors and debug text under the tag prefixed with TRuntime., and writes only when that
 * level is enabled for the prefixed tag.
 */
package unnamed;

import android.util.Log;

public final
class TransportLog
{
    public static void error(String tag, String message, Throwable error)
    {
        String logTag = "TRuntime.".concat(tag);
        if (Log.isLoggable(logTag, Log.ERROR)) {
            Log.e(logTag, message, error);
        }
    }

    public static void debug(String tag, String format, Object argument)
    {
        String logTag = "TRuntime.".concat(tag);
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            // Formatting happens only after the loggable check, so a disabled debug tag skips
            // String.format entirely.
            Log.d(logTag, String.format(format, argument));
        }
    }
}
