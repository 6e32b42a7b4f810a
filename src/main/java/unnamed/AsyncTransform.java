/*
 * Callback shape for a step that turns one untyped input into a FutureResult.
 */
package unnamed;

public interface AsyncTransform
{
    FutureResult apply(Object input);
}
