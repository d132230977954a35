package app.shape;

import android.content.Intent;

/**
 * Static helpers shared by the screens: state checks and intents started outside the app's task.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /** Starts the intent's activity in a task of its own. */
    public static Intent prepare(Intent intent) {
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
