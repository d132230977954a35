/*
 * Hook for emoji setup that receives the Application; the default does nothing.
 */
package app.content;

import android.app.Application;

public interface EmojiInitializer {

    default void initialize(Application application) {
    }
}
