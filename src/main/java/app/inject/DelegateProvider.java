/*
 * Provider whose target is supplied once, after construction, through setDelegate. get forwards to
 * that target and throws IllegalStateException until it has been set.
 */
package app.inject;

import util.function.RateLimiterProvider;

public final class DelegateProvider implements Provider2 {
    public Provider2 delegate;

    public static void setDelegate(Provider2 provider, Provider2 delegate) {
        // The provider passed in must be a DelegateProvider, or the cast throws
        // ClassCastException.
        DelegateProvider it = (DelegateProvider) provider;
        if (!(it.delegate == null)) {
            throw new IllegalStateException();
        }
        it.delegate = delegate;
    }

    @Override
    public Object get() {
        RateLimiterProvider it = this.delegate;
        if (it != null) {
            return it.get();
        }
        throw new IllegalStateException();
    }
}
