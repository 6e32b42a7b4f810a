/*
 * Wraps the location settings states carried by a settings response.
 */
package unnamed;

public final
class SettingsResult
{
    public final SettingsStates states;

    public SettingsResult(SettingsStates states)
    {
        this.states = states;
    }
}
