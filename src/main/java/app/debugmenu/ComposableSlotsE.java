/*
 * Creates the four shared content lambdas of the image, OCR-request and thumbnail maintenance
 * debug items in the static initializer. Each wraps one DebugMenuItem entry under a fixed key with
 * the flag false, so all readers share one instance.
 */
package app.debugmenu;

import composehelpers.Await;
import composelambda.ComposableLambda;

public abstract class ComposableSlotsE {

    public static final ComposableLambda firstContent;
    public static final ComposableLambda secondContent;
    public static final ComposableLambda thirdContent;
    public static final ComposableLambda fourthContent;

    static {
        firstContent = Await.composableLambda(DebugMenuItem.showNoteImageSizeItem, 791935840, false);
        secondContent = Await.composableLambda(DebugMenuItem.cleanupUnusedImagesItem, -2131520854, false);
        thirdContent = Await.composableLambda(DebugMenuItem.cleanupOcrRequestsItem, -536003949, false);
        fourthContent = Await.composableLambda(DebugMenuItem.rebuildBoardThumbnailsItem, -880919694, false);
        Await.composableLambda(SettingsScreenLambda2.MAINTENANCE_GROUP_CONTENT, 300036842, false);
    }
}
