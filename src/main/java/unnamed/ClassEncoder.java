/*
 * Registers a field-number descriptor once when the class loads, and rejects every value given to
 * encode: null raises NullPointerException, anything else ClassCastException.
 */
package unnamed;

public final
class ClassEncoder implements TypedEncoder
{
    public static final ClassEncoder INSTANCE = new ClassEncoder();

    static
    {
        Descriptors.build(Descriptors.property(FieldNumber.class, new FieldNumberValue(1, NumberEncoding.DEFAULT)));
    }

    @Override
    public final
    void encode(Object value, Object context) {
        if (value == null) {
            throw new NullPointerException();
        }
        throw new ClassCastException();
    }
}
