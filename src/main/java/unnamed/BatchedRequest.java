/*
 * Immutable wrapper around a list of log requests grouped as one batch.
 */
package unnamed;

import java.util.List;

public final
class BatchedRequest
{
    public final List<Object> logRequests;

    public BatchedRequest(List<Object> logRequests)
    {
        this.logRequests = logRequests;
    }
}
