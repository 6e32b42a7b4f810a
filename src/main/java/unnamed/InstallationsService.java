/*
 * Service holding the InstallationStore it was constructed with, as a public field.
 */
package unnamed;

public final
class InstallationsService
{
    public final InstallationStore store;

    public InstallationsService(InstallationStore store)
    {
        this.store = store;
    }
}
