/*
 * Process-wide logger created lazily through getInstance. Each instance takes the shared
 * SdkHelper, which is itself created on first need. The log methods act only while enabled is
 * true; enabled starts false, and no method in this class sets it.
 */
package app.facebook.utils;

import java.util.Locale;

public final class Logger2 {

    public static volatile Logger2 instance;
    public final SdkHelper delegate;

    public boolean enabled = false;

    public Logger2() {
        SdkHelper helper;
        // Lazily creates the shared helper.
        synchronized (SdkHelper.class) {
            if (SdkHelper.instance == null) {
                SdkHelper.instance = new SdkHelper(0);
            }
            helper = SdkHelper.instance;
        }
        delegate = helper;
    }

    /**
     * Double-checked locking. The unlocked first check skips the lock once the logger exists, the
     * second check stops two threads from both constructing one, and volatile makes the finished
     * object visible to other threads.
     */
    public static Logger2 getInstance() {
        if (instance == null) {
            synchronized (Logger2.class) {
                if (instance == null) {
                    instance = new Logger2();
                }
            }
        }
        return instance;
    }

    public final void logDebug() {
        if (enabled) {
        }
    }

    public final void logInfo(String fmt, Object... args) {
        if (enabled) {
            // Locale.ENGLISH keeps number formatting fixed across devices. A malformed fmt throws
            // IllegalFormatException, but only while enabled is true.
            String.format(Locale.ENGLISH, fmt, args);
        }
    }

    public final void logWarning(String fmt, Object... args) {
        if (enabled) {
            String.format(Locale.ENGLISH, fmt, args);
        }
    }

    public final void logError(String fmt, Object... args) {
        if (enabled) {
            String.format(Locale.ENGLISH, fmt, args);
        }
    }

    public final void logNewline() {
        if (enabled) {
        }
    }

    public final void logVerbose(String fmt, Object... args) {
        if (enabled) {
            String.format(Locale.ENGLISH, fmt, args);
        }
    }

}
