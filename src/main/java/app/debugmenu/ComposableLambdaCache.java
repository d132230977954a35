/*
 * Builds four public static p0.a_2 fields once, at class load, by handing g8.c_2.q a content
 * object, a fixed integer key and false; each content comes from a DebugMenuItem or
 * SettingsScreenLambda2 field, so those classes are initialized first.
 */
package app.debugmenu;

/**
 * Composable lambda instances used by the debug menu.
 */
public abstract class ComposableLambdaCache {
    public static final p0.a_2 lambdaPrimary;
    public static final p0.a_2 lambdaSecondary;
    public static final p0.a_2 lambdaTertiary;
    public static final p0.a_2 lambdaQuaternary;

    static {
        lambdaPrimary = g8.c_2.q(DebugMenuItem.primaryContent, -64253085, false);
        lambdaSecondary = g8.c_2.q(DebugMenuItem.textStyle, 62445888, false);
        SettingsScreenLambda2 lambda3 = SettingsScreenLambda2.RESET_SCREEN;
        int resetScreenKey = -1845670191;
        lambdaTertiary = g8.c_2.q(lambda3, resetScreenKey, false);
        lambdaQuaternary = g8.c_2.q(DebugMenuItem.quaternaryContent, 155036531, false);
        g8.c_2.q(SettingsScreenLambda2.ENGINEERING_ITEM_SCREEN, 1207851338, false);
    }
}
