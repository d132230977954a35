package app.ui2;

/**
 * VibratorCompat that logs a NullPointerException from the vibrator rather than letting it
 * propagate.
 */
public final class SafeVibratorCompat extends haptics.VibratorCompat {
    public SafeVibratorCompat(int id, android.os.Vibrator lock) {
        super(id, lock);
    }

    @Override
    public void vibrate(int amplitude) {
        try {
            super.vibrate(amplitude);
        } catch (NullPointerException e) {
            timber.log.Timber.e(e);
        }
    }
}
