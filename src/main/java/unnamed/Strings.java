/*
 * Treats whitespace-only text as blank; throws on null.
 */
package unnamed;

public final
class Strings
{
    public static boolean isBlank(String text)
    {
        return text.isBlank();
    }
}
