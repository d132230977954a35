package app.debugmenu;

import app.compose.lambda.ComposableLambda;
import app.compose.Await;

// Composable lambda instance used by the debug menu.
public abstract class DebugItemHolder {
    /**
     * The integer is the stable key that lets the runtime match this lambda across recompositions.
     */
    public static final ComposableLambda isoValueComposable = Await.composableLambda(DebugMenuItem.isoValue, 1876244854, false);
}
