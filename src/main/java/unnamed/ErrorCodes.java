/*
 * Location error codes, each constant paired with a fixed human-readable description that
 * description() returns.
 */
package unnamed;

public enum ErrorCodes {
    locationServicesDisabled("The location services of the device are turned off."),
    errorWhileAcquiringPosition("The device's position could not be acquired.");

    private final String description;

    ErrorCodes(String description)
    {
        this.description = description;
    }

    public String description()
    {
        return description;
    }
}
