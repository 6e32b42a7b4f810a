/*
 * Shared camera state guarded by lock: cameras in insertion order, those still releasing, and the
 * future and completer of a pending deinit.
 */
package unnamed;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final
class CameraRegistry
{
    public final Object lock = new Object();
    public final Map<Object, ManagedCamera> cameras = new LinkedHashMap<>();
    /**
     * CompletionAction kind 8 removes entries here and completes deinitCompleter once this set is
     * empty.
     */
    public final Set<ManagedCamera> releasingCameras = new HashSet<>();
    public FutureResult deinitFuture;
    public FutureCompleter deinitCompleter;
}
