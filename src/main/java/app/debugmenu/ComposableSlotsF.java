/*
 * Creates the three shared content lambdas of the memory debug items, covering leak display,
 * heap-dump enabling and an immediate heap dump, once in the static initializer with a fixed key
 * each.
 */
package app.debugmenu;

import composehelpers.Await;
import composelambda.ComposableLambda;

public abstract class ComposableSlotsF {

    public static final ComposableLambda firstContent;
    public static final ComposableLambda secondContent;
    public static final ComposableLambda thirdContent;

    static {
        firstContent = Await.composableLambda(DebugMenuItem.showLeakCanaryItem, 1383154698, false);
        secondContent = Await.composableLambda(DebugMenuItem.enableHeapDumpsItem, -160393536, false);
        thirdContent = Await.composableLambda(DebugMenuItem.dumpHeapNowItem, 524088051, false);
        Await.composableLambda(SettingsScreenLambda2.MEMORY_GROUP_CONTENT, 1144519370, false);
    }
}
