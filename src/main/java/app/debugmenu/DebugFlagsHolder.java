/*
 * Holds composable lambdas built once, at class initialization; both public fields wrap
 * DebugMenuItem instances (displayNoteInfo and noteSizeOverlay), each under its own key, with
 * false as the last argument.
 */
package app.debugmenu;

import app.compose.lambda.ComposableLambda;
import app.compose.Await;

// Composable lambda instances used by the debug menu.
public abstract class DebugFlagsHolder {
    public static final ComposableLambda displayNoteInfoComposable = Await.composableLambda(DebugMenuItem.displayNoteInfo, -1726066589, false);
    public static final ComposableLambda noteSizeOverlayComposable = Await.composableLambda(DebugMenuItem.noteSizeOverlay, 488317029, false);

    static {
        Await.composableLambda(CaptureWorker.index, -594601450, false);
    }
}
