/*
 * Receives each scan's outcome: the decoded barcodes, or an error message.
 */
package unnamed;

public interface ScanCallbacks
{
    void onError(String message);

    void onScanned(Object barcodes);
}
