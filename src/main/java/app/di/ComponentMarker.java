package app.di;

/**
 * Marker interface implemented by the activity component.
 */
public interface ComponentMarker {
}
