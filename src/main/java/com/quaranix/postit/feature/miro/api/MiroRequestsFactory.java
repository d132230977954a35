package com.quaranix.postit.feature.miro.api;

import java.lang.reflect.Type;
import java.util.Set;

import rl.d0_2;
import rl.j_2;
import rl.k_2;

/**
 * Delegates adapter creation to {@link MiroAdapterFactory}.
 */
public final class MiroRequestsFactory implements j_2 {
    /**
     * Single shared instance; the factory keeps no state of its own, so every Moshi builder can
     * register this one object.
     */
    public static final MiroRequestsFactory INSTANCE = new MiroRequestsFactory();

    @Override
    public final k_2 create(Type type, Set annotations, d0_2 moshi) {
        // Passes the type, annotation set and Moshi instance through unchanged, so the result
        // matches MiroAdapterFactory exactly.
        return MiroAdapterFactory.INSTANCE.create(type, annotations, moshi);
    }
}
