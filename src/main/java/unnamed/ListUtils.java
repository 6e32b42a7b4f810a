/*
 * Returns a collection's size, or 10 when the iterable's size is unknown without iterating it.
 */
package unnamed;

import java.util.Collection;

public final
class ListUtils
{
    public static int collectionSizeOrDefault(Iterable<?> items)
    {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
