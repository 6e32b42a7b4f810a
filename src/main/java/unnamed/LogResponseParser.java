/*
 * Reads the whole response body into memory, parses it as one JSON object and keeps only the wait
 * before the next request.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final
class LogResponseParser
{
    /** nextRequestWaitMillis may be a number or a numeric string; an absent one gives 0. */
    public static LogResponse parse(Reader reader) throws IOException
    {
        StringWriter body = new StringWriter();
        reader.transferTo(body);
        try {
            return new LogResponse(new JSONObject(body.toString()).optLong("nextRequestWaitMillis"));
        } catch (JSONException error) {
            // JSON errors are rethrown as IOException, so callers see a single failure type; a
            // present but non-numeric value gives 0 rather than failing.
            throw new IOException(error);
        }
    }
}
