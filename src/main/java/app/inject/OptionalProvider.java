/*
 * Provider that returns the Optional it was built with on every get, not the value inside it.
 */
package app.inject;

import java.util.Optional;

import holder.ApiServiceHolder;

public final class OptionalProvider implements Provider2, ApiServiceHolder {
    public final Optional optional;

    public OptionalProvider(Optional optional) {
        this.optional = optional;
    }

    @Override
    public Object get() {
        return this.optional;
    }
}
