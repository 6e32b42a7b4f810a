/*
 * Transforms an input into a result, returned as an untyped object.
 */
package unnamed;

public interface VoidTransform
{
    Object applyVoid(Object input);
}
