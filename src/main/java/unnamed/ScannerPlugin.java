/*
 * Holds the current scanner session; null until assigned.
 */
package unnamed;

public final
class ScannerPlugin
{
    public ScannerSession scanner;
}
