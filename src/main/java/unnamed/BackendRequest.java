/*
 * Immutable holder for one backend call: the target URL, the API key and the payload, all untyped.
 */
package unnamed;

public final
class BackendRequest
{
    public final Object url;
    public final Object apiKey;
    public final Object payload;

    public BackendRequest(Object url, Object apiKey, Object payload)
    {
        this.url = url;
        this.apiKey = apiKey;
        this.payload = payload;
    }
}
