/*
 * A Moshi adapter factory that passes every lookup unchanged to the shared MiroAdapterFactory and
 * returns its adapter, or its null so Moshi tries the next factory.
 */
package com.quaranix.postit.feature.miro.api;

import java.lang.reflect.Type;
import java.util.Set;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

/**
 * Delegates adapter creation to {@link MiroAdapterFactory}.
 */
public final class MiroRequestsFactory implements JsonAdapter.Factory {
    /**
     * Holds no state, so this one instance can be reused.
     */
    public static final MiroRequestsFactory INSTANCE = new MiroRequestsFactory();

    @Override
    public final JsonAdapter<?> create(Type type, Set<? extends java.lang.annotation.Annotation> annotations, Moshi moshi) {
        return MiroAdapterFactory.INSTANCE.create(type, annotations, moshi);
    }
}
