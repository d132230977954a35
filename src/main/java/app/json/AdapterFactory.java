/*
 * Moshi adapter factory that forwards every create request unchanged to one NullOnErrorFactory,
 * built once per factory instance around a TeamFunction.
 */
package app.json;

import app.trello.export.TeamFunction;

import java.lang.reflect.Type;
import java.util.Set;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

public final class AdapterFactory implements JsonAdapter.Factory {
    public final NullOnErrorFactory delegate = new NullOnErrorFactory(new TeamFunction(9));

    @Override
    public final JsonAdapter create(Type type, Set set, Moshi moshi) {
        return this.delegate.create(type, set, moshi);
    }
}
