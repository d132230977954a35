/*
 * Holds one shared Dagger factory whose get returns a single empty Optional, created once when the
 * class loads.
 */
package app.di;

import java.util.Optional;

public abstract class EmptyOptionalHolder {
    public static final dagger.internal.Factory EMPTY_OPTIONAL;

    static {
        Optional optional = Optional.empty();
        if (optional == null) {
            throw new NullPointerException("instance cannot be null");
        }
        EMPTY_OPTIONAL = dagger.internal.InstanceFactory.create(optional);
    }
}
