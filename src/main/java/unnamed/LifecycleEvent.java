/*
 * Lists lifecycle events and maps each to the state it leads to; ON_STOP lands in CREATED and
 * ON_PAUSE in STARTED, one step below the state their counterparts reach.
 */
package unnamed;

public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY;

    final public static LifecycleEventCompanion Companion = new LifecycleEventCompanion();

    public final
    LifecycleState targetState() {
        return switch (this) {
            case ON_CREATE, ON_STOP-> LifecycleState.CREATED;
            case ON_START, ON_PAUSE-> LifecycleState.STARTED;
            case ON_RESUME -> LifecycleState.RESUMED;
            case ON_DESTROY -> LifecycleState.DESTROYED;
            // ON_ANY is the only constant without a state, so calling targetState on it throws.
            case ON_ANY -> throw new IllegalArgumentException(this + " has no target state");
        };
    }
}
