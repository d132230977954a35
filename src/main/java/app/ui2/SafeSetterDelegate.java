package app.ui2;

/**
 * Setter wrapper that logs a NullPointerException from the superclass rather than letting it
 * propagate.
 */
public final class SafeSetterDelegate extends haptics.VibratorCompat {
    public SafeSetterDelegate(int id, android.os.Vibrator lock) {
        super(id, lock);
    }

    @Override
    public void setFlags(int flags) {
        try {
            super.setFlags(flags);
        } catch (NullPointerException e) {
            timber.log.Timber.e(e);
        }
    }
}
