package unnamed;

public final
class InstallationsService implements InstallationsApi
{
    public final InstallationStore store;

    public InstallationsService(InstallationStore store)
    {
        this.store = store;
    }
}
