package app.debugmenu;

import app.compose.lambda.ComposableLambda;
import app.compose.Await;

// Composable lambda instances used by the debug menu.
public abstract class DebugSettingsHolder {
    /**
     * The integer is the composable lambda's key; changing it makes the runtime treat this lambda
     * as different content.
     */
    public static final ComposableLambda analyticsEventsComposable = Await.composableLambda(DebugMenuItem.showAnalyticsEvents, 767309283, false);

    static {
        // This lambda is built during class initialization but never stored.
        Await.composableLambda(Destination.index, 17280278, false);
    }
}
