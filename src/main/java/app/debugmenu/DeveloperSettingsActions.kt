package app.debugmenu

/** What the developer settings' action rows run on (the screen's view model). */
interface DeveloperSettingsActions
