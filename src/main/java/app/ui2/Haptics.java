package app.ui2;

/**
 * Haptic feedback: vibrate(amplitude) vibrates once at that amplitude; vibrate() passes 192.
 */
public interface Haptics {
    void vibrate(int amplitude);

    default void vibrate() {
        this.vibrate(192);
    }
}
