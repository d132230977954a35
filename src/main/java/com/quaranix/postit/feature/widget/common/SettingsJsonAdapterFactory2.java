/*
 * A Moshi adapter factory that hands every request to WidgetSettingsJsonAdapterFactory.INSTANCE
 * and returns its answer unchanged.
 */
package com.quaranix.postit.feature.widget.common;

import java.lang.reflect.Type;
import java.util.Set;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

public final class SettingsJsonAdapterFactory2 implements JsonAdapter.Factory {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final SettingsJsonAdapterFactory2 INSTANCE = new SettingsJsonAdapterFactory2();

    @Override
    public final JsonAdapter<?> create(Type type, Set<? extends java.lang.annotation.Annotation> set, Moshi moshi) {
        return WidgetSettingsJsonAdapterFactory.INSTANCE.create(type, set, moshi);
    }
}
