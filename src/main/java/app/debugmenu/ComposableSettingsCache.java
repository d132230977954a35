package app.debugmenu;

/**
 * Composable lambda instance used by the debug settings panel.
 */
public abstract class ComposableSettingsCache {
    public static final p0.a_2 lambdaSettings;

    static {
        // Only the first lambda is kept; the second call's result is dropped.
        lambdaSettings = g8.c_2.q(DebugMenuItem.removeAllOcrText, -1733430807, false);
        g8.c_2.q(SettingsScreenLambda2.SETTINGS_PANEL_SCREEN, -1439310138, false);
    }
}
