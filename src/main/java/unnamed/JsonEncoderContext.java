/*
 * Each add call walks one value recursively, testing its kind in a fixed order; registered
 * encoders write back into this same context, so nested objects share one writer and one set of
 * rules, and close must be called to flush the output.
 */
package unnamed;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Writes values as JSON: plain values, collections, arrays and maps itself, other objects
 * through the encoder that the configuration gives their class.
 */
public final
class JsonEncoderContext implements EncodingContext
{
    public final JsonWriter jsonWriter;
    /**
     * Lookups use the exact runtime class, so a subclass of a registered type does not match its
     * parent's encoder.
     */
    private final Map<Class<?>, TypedEncoder> objectEncoders;
    private final Map<Class<?>, TypedEncoder> valueEncoders;
    private final TypedEncoder fallbackEncoder;
    private final boolean ignoreNullValues;

    public JsonEncoderContext(Writer writer, Map<Class<?>, TypedEncoder> objectEncoders,
                              Map<Class<?>, TypedEncoder> valueEncoders, TypedEncoder fallbackEncoder,
                              boolean ignoreNullValues)
    {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public void add(String name, Object value) throws IOException
    {
        // Only named fields are skipped, name included, when ignoreNullValues is set; null array
        // elements and top-level nulls still write JSON null.
        if (value == null && ignoreNullValues) {
            return;
        }
        // The name must be written before its value; JsonWriter rejects a name outside an object.
        jsonWriter.name(name);
        add(value);
    }

    public void add(Object value) throws IOException
    {
        if (value == null) {
            jsonWriter.nullValue();
        } else if (value instanceof String) {
            jsonWriter.value((String) value);
        } else if (value instanceof Number) {
            jsonWriter.value((Number) value);
        } else if (value instanceof Boolean) {
            jsonWriter.value((Boolean) value);
        } else if (value instanceof Collection) {
            jsonWriter.beginArray();
            for (Object item : (Collection<?>) value) {
                add(item);
            }
            jsonWriter.endArray();
        } else if (value.getClass().isArray()) {
            jsonWriter.beginArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                add(Array.get(value, i));
            }
            jsonWriter.endArray();
        } else if (value instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings through String.valueOf, so a null key becomes the name
                // "null"; values go through the named add, so ignoreNullValues also applies to map
                // entries.
                add(String.valueOf(entry.getKey()), entry.getValue());
            }
            jsonWriter.endObject();
        } else if (objectEncoders.containsKey(value.getClass())) {
            jsonWriter.beginObject();
            objectEncoders.get(value.getClass()).encode(value, this);
            jsonWriter.endObject();
        } else if (valueEncoders.containsKey(value.getClass())) {
            valueEncoders.get(value.getClass()).encode(value, this);
        } else if (fallbackEncoder != null) {
            fallbackEncoder.encode(value, this);
        } else {
            // With no fallback, an unknown type stops encoding with an unchecked exception, and
            // whatever JSON was already written stays in the writer.
            throw new EncodingException("Couldn't find encoder for type " + value.getClass().getName());
        }
    }

    public void close() throws IOException
    {
        // Flushes the writer without closing the underlying Writer.
        jsonWriter.flush();
    }
}
