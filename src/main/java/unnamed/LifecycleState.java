/*
 * Activity lifecycle states, declared from DESTROYED up to RESUMED in increasing order.
 */
package unnamed;

public enum LifecycleState {
    DESTROYED,
    CREATED,
    STARTED,
    RESUMED
}
