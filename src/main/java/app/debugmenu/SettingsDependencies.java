/*
 * Empty interface with no members to implement.
 */
package app.debugmenu;

public interface SettingsDependencies {
}
