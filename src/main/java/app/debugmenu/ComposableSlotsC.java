/*
 * Creates nine shared content lambdas at class load: four wrap DebugMenuItem entries for the
 * survey, remote-config and feature-flag items, and five wrap SettingsScreenLambda2 screen
 * entries. Each is built once with its own fixed key and the flag false. Readers such as
 * ActionButtonsContent, which uses the first two as row content, share one instance across
 * compositions.
 */
package app.debugmenu;

import composehelpers.Await;
import composelambda.ComposableLambda;

public abstract class ComposableSlotsC {
    public static final ComposableLambda firstContent = Await.composableLambda(DebugMenuItem.surveys, 353925653, false);
    public static final ComposableLambda secondContent = Await.composableLambda(DebugMenuItem.surveyResults, 735684428, false);
    public static final ComposableLambda thirdContent = Await.composableLambda(DebugMenuItem.refreshRemoteConfig, 1012308532, false);
    public static final ComposableLambda fourthContent = Await.composableLambda(DebugMenuItem.showFeatureFlags, 1394067307, false);
    /**
     * From here on, the wrapped entries come from SettingsScreenLambda2 instead of DebugMenuItem.
     */
    public static final ComposableLambda fifthContent = Await.composableLambda(SettingsScreenLambda2.SURVEY_SCREEN, -849033020, false);
    public static final ComposableLambda sixthContent = Await.composableLambda(SettingsScreenLambda2.LIST_ITEM_SCREEN, -190650141, false);
    public static final ComposableLambda seventhContent = Await.composableLambda(SettingsScreenLambda2.ENGINE_ITEM_SCREEN, 467732738, false);
    public static final ComposableLambda eighthContent = Await.composableLambda(SettingsScreenLambda2.ITEM_SCREEN, -1828925224, false);
    public static final ComposableLambda ninthContent = Await.composableLambda(SettingsScreenLambda2.ENGINEERING_SCREEN, -1020183852, false);

    static {
        Await.composableLambda(SettingsScreenLambda2.SURVEY_GROUP_CONTENT, -897874966, false);
    }
}
