/*
 * Base for a token request that keeps an installations object and can be retried.
 */
package unnamed;

public abstract
class TokenFetcher
{
    public final Object installations;

    protected TokenFetcher(Object installations)
    {
        this.installations = installations;
    }

    /** The caller's new token request. */
    public abstract Object retry();
}
