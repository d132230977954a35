package app.ui2;

/**
 * Shared haptics that never vibrate.
 */
public final class NoOpHaptics implements Haptics {
    public static final NoOpHaptics INSTANCE = new NoOpHaptics();

    @Override
    public void vibrate(int amplitude) {

    }
}
