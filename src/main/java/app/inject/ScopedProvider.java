/*
 * Lazily computes one value from a factory and shares it across calls and threads. It uses a
 * volatile check outside a lock and a second check inside it. asScoped and scopedOf wrap other
 * providers but leave already-scoped ones as they are.
 */
package app.inject;

import java.util.Objects;

import holder.ApiServiceHolder;

public final class ScopedProvider implements Provider2, ApiServiceHolder {
    public volatile Provider2 factory;
    public volatile Object instance = UNINITIALIZED;
    public static final Object UNINITIALIZED = new Object();

    public ScopedProvider(Provider2 factory) {
        this.factory = factory;
    }

    public static ApiServiceHolder asScoped(Provider2 provider) {
        // OptionalProvider and ScopedProvider both implement ApiServiceHolder, so either is
        // returned as is. Anything else is wrapped, and a null provider throws
        // NullPointerException here.
        if (provider instanceof ApiServiceHolder) {
            return (ApiServiceHolder) provider;
        }
        return new ScopedProvider(Objects.requireNonNull(provider));
    }

    public static Provider2 scopedOf(Provider2 provider) {
        if (provider instanceof ScopedProvider) {
            return provider;
        }
        return new ScopedProvider(provider);
    }

    @Override
    public Object get() {
        Object result = this.instance;
        // Fast path with no lock once the value is set. The volatile read makes a value stored by
        // another thread visible.
        if (result != UNINITIALIZED) {
            return result;
        }
        synchronized (this) {
            result = this.instance;
            if (result == UNINITIALIZED) {
                result = this.factory.get();
                // If factory.get() called back into this provider on the same thread, the nested
                // call has already stored a value. An identical result is accepted, but a
                // different one throws.
                Object current = this.instance;
                if (current != UNINITIALIZED && current != result) {
                    throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". This is likely due to a circular dependency.");
                }
                this.instance = result;
                this.factory = null;
            }
        }
        return result;
    }
}
