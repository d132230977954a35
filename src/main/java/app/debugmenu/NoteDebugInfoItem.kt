/*
 * Renders the lazy-list item of the debug menu that holds the note debug info toggle, using the
 * flag from the captured Settings.
 */
package app.debugmenu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import app.notedebug.NoteDebugInfoSetting
import com.quaranix.postit.persistence.settings.Settings

class NoteDebugInfoItem constructor(val settings: Settings) :
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(`$this$item`: LazyItemScope, composer: Composer, `$dirty`: Int) {
        // Keeps the previous output when $dirty shows no change and the composer is skipping.
        if (`$dirty` and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            dc.b_2.a(
                null,
                0L,
                0.0f,
                0.0f,
                composer,
                0
            )
            // A missing debug section falls back to Settings.Debug.default for the flag.
            NoteDebugInfoSetting.render(
                0,
                composer,
                (settings.debug ?: Settings.Debug.default).isNoteDebugInfoEnabled
            )
        }
    }
}
