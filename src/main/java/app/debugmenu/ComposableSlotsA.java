/*
 * Creates, once at class load, the four shared content lambdas of the crash-testing debug items,
 * each wrapping a DebugMenuItem entry with a fixed key and the flag false, so every reader of a
 * field gets the same instance rather than a new one per composition.
 */
package app.debugmenu;

import composehelpers.Await;
import composelambda.ComposableLambda;

public abstract class ComposableSlotsA {
    public static final ComposableLambda firstContent = Await.composableLambda(DebugMenuItem.triggerCrash, -1066860371, false);
    public static final ComposableLambda secondContent = Await.composableLambda(DebugMenuItem.triggerNativeCrash, -1925927018, false);
    public static final ComposableLambda thirdContent = Await.composableLambda(DebugMenuItem.triggerCaughtException, -1623039627, false);
    public static final ComposableLambda fourthContent = Await.composableLambda(DebugMenuItem.widgetSettings, 1455584250, false);

    static {
        Await.composableLambda(SettingsScreenLambda2.CRASH_GROUP_CONTENT, -1463207478, false);
    }
}
