/*
 * Creates a FutureResult and hands its completer to a resolver, which decides when and how it
 * completes; the resolver's return value is ignored.
 */
package unnamed;

public final
class FutureBuilder
{
    /** A new future whose completer is handed to the resolver at once. */
    public static FutureResult create(FutureResolver resolver)
    {
        FutureResult future = new FutureResult();
        resolver.attachCompleter(new FutureCompleter(future));
        return future;
    }
}
