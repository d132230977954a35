package app.sync;

/**
 * Marker type with no members of its own.
 */
public interface CaptureListener {}
