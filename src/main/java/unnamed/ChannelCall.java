/*
 * Immutable method-channel call: a method name and its arguments, read by key when they form a
 * map.
 */
package unnamed;

import java.util.Map;

public final
class ChannelCall
{
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments)
    {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key)
    {
        // Null arguments give null for every key; arguments that are not a map throw
        // ClassCastException.
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
