/*
 * How a field number is encoded; only the default encoding is defined.
 */
package unnamed;

public enum NumberEncoding {
    DEFAULT
}
