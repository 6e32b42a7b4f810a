/*
 * Builds read-only property maps: a single type-to-value pair, or an unmodifiable view over a
 * given map.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final
class Descriptors
{
    public static Object property(Class<?> type, Object value)
    {
        return Collections.singletonMap(type, value);
    }

    public static Object build(Object properties)
    {
        // A view, not a copy: later changes to the source map show through it.
        return Collections.unmodifiableMap((Map<?, ?>) properties);
    }
}
