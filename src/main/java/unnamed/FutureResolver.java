/*
 * Receives a new future's completer; FutureBuilder discards whatever this returns.
 */
package unnamed;

public interface FutureResolver
{
    Object attachCompleter(FutureCompleter completer);
}
