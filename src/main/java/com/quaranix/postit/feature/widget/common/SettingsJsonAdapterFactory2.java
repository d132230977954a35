package com.quaranix.postit.feature.widget.common;

import java.lang.reflect.Type;
import java.util.Set;

import json.JsonAdapter;
import json.JsonAdapterFactory;
import json.Moshi;

/**
 * Stateless adapter factory that hands every request to the shared
 * WidgetSettingsJsonAdapterFactory instance.
 */
public final class SettingsJsonAdapterFactory2 implements JsonAdapterFactory {
    public static final SettingsJsonAdapterFactory2 INSTANCE = new SettingsJsonAdapterFactory2();

    @Override
    public final JsonAdapter create(Type type, Set set, Moshi moshi) {
        return WidgetSettingsJsonAdapterFactory.instance.create(type, set, moshi);
    }
}
