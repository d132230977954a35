package app.ui2;

/**
 * Shared listener that ignores every flag value.
 */
public final class NoOpFlagsListener implements FlagsListener {
    public static final NoOpFlagsListener INSTANCE = new NoOpFlagsListener();

    @Override
    public void setFlags(int flags) {

    }
}
