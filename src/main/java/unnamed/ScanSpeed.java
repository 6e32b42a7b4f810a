/*
 * Scan pacing modes for a session; NORMAL is the default.
 */
package unnamed;

public enum ScanSpeed {
    NORMAL,
    UNRESTRICTED
}
