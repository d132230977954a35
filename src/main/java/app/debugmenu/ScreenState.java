/*
 * Empty type; SettingsScreenContent passes an instance to ImportBoardsAction.
 */
package app.debugmenu;

public interface ScreenState {
}
