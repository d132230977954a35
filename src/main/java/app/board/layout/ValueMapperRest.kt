// Kinds 6 and up of the ValueMapper bag, waiting on classes still out of the build (dialogs,
// library boards, settings and account repositories); move each branch back into ValueMapper once
// it compiles.
package app.board.layout

import android.content.ComponentName
import android.content.pm.ActivityInfo
import androidx.datastore.core.CorruptionException
import app.imaging.DetectedNote
import app.library.LibraryBoard
import app.geo.NoteId
import app.state.StateHolder
import app.ui.DialogBuilder
import app.uuid.Uuids
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepositoryImpl
import com.quaranix.postit.persistence.accounts.AccountsRepositoryImpl
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.SettingsRepositoryImpl
import com.quaranix.postit.persistence.settings.normalizeSettings
import java.time.Instant
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Stateless function object; [kind] selects which small mapping it performs.
 */
class ValueMapperRest(@JvmField val kind: Int) : (Any?) -> Any? {

    /**
     * Each kind casts value to the type it expects, so a value of another type throws
     * ClassCastException. Kinds that only exist for their side effect return Unit.
     */
    override fun invoke(value: Any?): Any? {
        when (kind) {
            6 -> {
                val dialog = value as DialogBuilder
                // Sets the capture-button hint text as the dialog's message and returns Unit
                // instead of the builder.
                dialog.message(R.string.settings_captureButtonHint_text)
                return Unit
            }
            7 -> return value
            8 -> {
                val board = value as LibraryBoard
                return board.key
            }
            9 -> {
                val board = value as LibraryBoard
                return board.title
            }
            10 -> return Unit
            // Stamps the current time into the settings
            11 -> return (value as Settings).copy(lastOpenedAt = Instant.now())
            12 -> {
                val text = value as String
                // Returns true for any non-empty string.
                return text.length > 0
            }
            13 -> {
                val entry = value as Map.Entry<*, *>
                return entry.key
            }
            15 -> {
                // Short delay only when a value is present
                return if (value != null) {
                    150.toDuration(DurationUnit.MILLISECONDS)
                } else {
                    Duration.ZERO
                }
            }
            16 -> return Unit
            17 -> {
                val holder = value as StateHolder
                // Returns the value held in the holder's current snapshot.
                return holder.snapshot().value
            }
            18 -> return (value as ActivityInfo).exported
            19 -> {
                val info = value as ActivityInfo
                // Builds the component from the activity's package and class name.
                return ComponentName(info.packageName, info.name)
            }
            20 -> {
                val text = value as String
                return text.trim()
            }
            21 -> {
                val settings = value as Settings
                // Returns the settings with captureButtonHintShown set to true; every other field
                // is passed through copy.
                return settings.copy(captureButtonHintShown = true)
            }
            22 -> return Unit
            23 -> return value as String
            24 -> return value as String
            25 -> return Unit
            // Kinds 26 to 28 pass a DataStore CorruptionException to the repository whose store
            // failed to read and return what that repository recovers.
            26 -> return WidgetSettingsRepositoryImpl.recoverFromCorruption(value as CorruptionException)
            27 -> return AccountsRepositoryImpl.recoverFromCorruption(value as CorruptionException)
            28 -> return SettingsRepositoryImpl.recoverFromCorruption(value as CorruptionException)
            else -> return normalizeSettings(value as Settings)
        }
    }
}
