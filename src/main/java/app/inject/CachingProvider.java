/*
 * Wraps a provider so its value is computed on the first get and then reused. Wrapping an instance
 * that is already a CachingProvider or ScopedProvider returns it unchanged, which avoids double
 * wrapping. After the first call the factory reference is dropped.
 */
package app.inject;

import util.function.RateLimiterProvider;

public final class CachingProvider implements Provider2 {
    public volatile Provider2 factory;
    public volatile Object instance;
    public static final Object UNINITIALIZED = new Object();

    public static Provider2 caching(Provider2 provider) {
        if (provider instanceof CachingProvider) {
            return provider;
        }
        if (provider instanceof ScopedProvider) {
            return provider;
        }
        CachingProvider cachingProvider = new CachingProvider();
        // A private sentinel marks the value as not yet computed, so a null result from the
        // factory can still be cached.
        cachingProvider.instance = UNINITIALIZED;
        cachingProvider.factory = provider;
        return cachingProvider;
    }

    @Override
    public Object get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            RateLimiterProvider provider = this.factory;
            // The factory is cleared only after instance has been written, and both fields are
            // volatile. A null factory here therefore means the value is already stored, so it is
            // re-read from instance.
            if (provider == null) {
                return this.instance;
            }
            result = provider.get();
            this.instance = result;
            this.factory = null;
        }
        return result;
    }
}
