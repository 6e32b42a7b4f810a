/*
 * Two location setting flags; the check answers true if either is set.
 */
package unnamed;

public final
class SettingsStates
{
    public final boolean usable;
    public final boolean present;

    public SettingsStates(boolean usable, boolean present)
    {
        this.usable = usable;
        this.present = present;
    }
}
