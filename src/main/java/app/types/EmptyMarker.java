/*
 * Stateless IntentUtils marker, shared through its INSTANCE field.
 */
package app.types;

import app.shape.IntentUtils;

public final class EmptyMarker extends IntentUtils {
    public static final EmptyMarker INSTANCE = new EmptyMarker();
}
