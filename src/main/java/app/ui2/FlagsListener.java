package app.ui2;

/**
 * Receives an int flag set; applyDefaultFlags passes 192.
 */
public interface FlagsListener {
    void setFlags(int flags);

    default void applyDefaultFlags() {
        this.setFlags(192);
    }
}
