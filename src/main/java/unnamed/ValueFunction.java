/*
 * Maps one untyped input to one untyped output.
 */
package unnamed;

public interface ValueFunction
{
    Object call(Object input);
}
