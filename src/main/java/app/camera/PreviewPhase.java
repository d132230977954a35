package app.camera;

/**
 * Preview progress markers, compared by reference as singletons.
 */
public final class PreviewPhase extends Phase {
    public static final PreviewPhase Starting = new PreviewPhase();
    public static final PreviewPhase Running = new PreviewPhase();
    public static final PreviewPhase Stopping = new PreviewPhase();
}
