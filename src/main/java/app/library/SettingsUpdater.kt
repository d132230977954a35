package app.library

import com.quaranix.postit.persistence.settings.Settings
import java.time.Instant

/**
 * The library's settings edit on a fresh start (no saved state): kind 1 starts the account intro's
 * clock, so the intro popup counts from the first library start.
 */
class SettingsUpdater(val kind: Int, val owner: BoardOperations) : (Settings) -> Settings {
    override fun invoke(current: Settings): Settings =
        if (kind == 1 && current.lastShownAccountIntroPopupTime == null) {
            current.copy(lastShownAccountIntroPopupTime = Instant.now())
        } else {
            current
        }
}
