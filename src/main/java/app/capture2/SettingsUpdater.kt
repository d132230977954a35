/*
 * Produces a settings transform chosen by index: 1 and 2 make the given uuid the current capture
 * image, while 0 and any other index clear it only if it still equals that uuid.
 */
package app.capture2

import app.geo.FolderId
import com.quaranix.postit.persistence.settings.Settings

class SettingsUpdater(val uuid: FolderId, val index: Int) :
    Function1<Settings, Settings> {
    override fun invoke(settings: Settings): Settings {
        return when(index) {
            0 -> when {
                // Comparing first keeps a different image that was selected in the meantime from
                // being cleared, and unmatched settings are returned unchanged.
                settings.currentCaptureImageUuid == uuid -> settings.copy(
                    currentCaptureImageUuid = null
                )

                else -> settings
            }
            1 -> settings.copy(currentCaptureImageUuid = uuid)
            2 -> settings.copy(currentCaptureImageUuid = uuid)
            else -> when {
                settings.currentCaptureImageUuid == uuid -> settings.copy(
                    currentCaptureImageUuid = null
                )

                else -> settings
            }
        }
    }
}
