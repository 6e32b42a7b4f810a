package unnamed;

public interface InstallationsApi
{
}
