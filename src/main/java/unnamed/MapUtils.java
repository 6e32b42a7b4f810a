/*
 * Helpers for sizing and filling maps.
 */
package unnamed;

import java.util.Map;

public final
class MapUtils
{
    /** A HashMap capacity that holds `size` entries under the default load factor without growing. */
    public static int mapCapacity(int size)
    {
        // E.g. size 2 gives 3; size 12 gives ceil(12 / 0.75) = 16, and 16 × 0.75 holds exactly 12.
        return size < 3 ? size + 1 : (int) Math.ceil(size / 0.75);
    }

    public static void putAll(Map map, StatusEntry[] entries)
    {
        for (StatusEntry entry : entries) {
            // A later entry with an equal key overwrites an earlier one.
            map.put(entry.key, entry.value);
        }
    }
}
