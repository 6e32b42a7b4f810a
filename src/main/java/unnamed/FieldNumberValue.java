/*
 * Immutable field-number descriptor: the numeric tag plus how that number is encoded.
 */
package unnamed;

public final
class FieldNumberValue implements FieldNumber
{
    public final int tag;
    public final NumberEncoding encoding;

    public FieldNumberValue(int tag, NumberEncoding encoding)
    {
        this.tag = tag;
        this.encoding = encoding;
    }
}
