package unnamed;

public final
class ClassEncoder implements TypedEncoder
{
    public static final ClassEncoder INSTANCE = new ClassEncoder();

    static
    {
        Class<FieldNumber> type = FieldNumber.class;

        final NumberEncoding default_value = NumberEncoding.DEFAULT;

        Descriptors.build(Descriptors.property(type, new FieldNumberValue(1, default_value)));
    }

    @Override
    public final
    void encode(Object value, Object context) {
        if (value == null) {
            EncodingContext ctx = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
