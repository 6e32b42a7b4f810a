/*
 * Marker type for field-number descriptors, implemented here by FieldNumberValue.
 */
package unnamed;

public interface FieldNumber
{
}
