/*
 * Creates the six shared content lambdas of the logging debug items once at class load, each
 * wrapping one DebugMenuItem entry under its own fixed key with the flag false. Because the fields
 * are static final, every reader shares the same instance, and the key and wrapped entry are the
 * only differences between them.
 */
package app.debugmenu;

import composehelpers.Await;
import composelambda.ComposableLambda;

public abstract class ComposableSlotsB {
    public static final ComposableLambda firstContent = Await.composableLambda(DebugMenuItem.enableDebugLogging, 1009620706, false);
    public static final ComposableLambda secondContent = Await.composableLambda(DebugMenuItem.enableDetailedLogging, 761652512, false);
    public static final ComposableLambda thirdContent = Await.composableLambda(DebugMenuItem.enableLogsCollection, -775157, false);
    public static final ComposableLambda fourthContent = Await.composableLambda(DebugMenuItem.enableLogsCollectionForSupport, -2075008311, false);
    public static final ComposableLambda fifthContent = Await.composableLambda(DebugMenuItem.sendLogsByEmail, 1578823084, false);
    public static final ComposableLambda sixthContent = Await.composableLambda(DebugMenuItem.sendCrashlyticsReport, 1541863509, false);

    static {
        Await.composableLambda(SettingsScreenLambda2.LOGGING_GROUP_CONTENT, -2002009018, false);
    }
}
