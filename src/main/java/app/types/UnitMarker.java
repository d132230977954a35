/*
 * Stateless IntentUtils marker, shared through its INSTANCE field.
 */
package app.types;

import app.shape.IntentUtils;

public final class UnitMarker extends IntentUtils {
    public static final UnitMarker INSTANCE = new UnitMarker();
}
