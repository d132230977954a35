/*
 * Holds one shared content lambda for the remote-config refresh item, built once when the class
 * loads.
 */
package app.debugmenu;

import composehelpers.Await;
import composelambda.ComposableLambda;

public abstract class ComposableSlotsD {

    public static final ComposableLambda lambda;

    static {
        lambda = Await.composableLambda(DebugMenuItem.refreshRemoteConfigItem, -1158843419, false);
    }
}
