package app.navigation

/** The library's launcher-shortcut navigator (a singleton binding of the app's component). */
class ShortcutNavigator
