/*
 * Wraps the settings result that a location settings task delivers.
 */
package unnamed;

public final
class SettingsResponse
{
    public final SettingsResult settingsResult;

    public SettingsResponse(SettingsResult settingsResult)
    {
        this.settingsResult = settingsResult;
    }
}
