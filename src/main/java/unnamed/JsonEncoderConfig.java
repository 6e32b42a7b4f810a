/*
 * Mutable encoder registry: per-class encoders for objects and values, a fallback, and whether
 * null fields are skipped.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final
class JsonEncoderConfig
{
    public final Map<Class<?>, TypedEncoder> objectEncoders = new HashMap<>();
    public final Map<Class<?>, TypedEncoder> valueEncoders = new HashMap<>();
    public TypedEncoder fallbackEncoder;
    public boolean ignoreNullValues;
}
