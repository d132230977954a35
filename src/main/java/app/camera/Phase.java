package app.camera;

/**
 * Base type for preview phase markers; no state of its own.
 */
public abstract class Phase {
}
