/*
 * Holds the file used as the installation cache and returns that same File.
 */
package unnamed;

import java.io.File;

public final
class InstallationStore
{
    private final File cacheFile;

    public InstallationStore(File cacheFile)
    {
        this.cacheFile = cacheFile;
    }

    public File cacheFile()
    {
        return cacheFile;
    }
}
