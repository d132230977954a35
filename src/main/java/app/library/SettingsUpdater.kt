package app.library

import com.quaranix.postit.persistence.settings.Settings

/**
 * The library's settings edit on a fresh start (no saved state). Kind 1 leaves the account intro's
 * time unset: LibraryResumeCheck shows the intro while it is unset and sets it then, so a first start
 * shows the intro once.
 */
class SettingsUpdater(val kind: Int, val owner: BoardOperations) : (Settings) -> Settings {
    override fun invoke(current: Settings): Settings = current
}
