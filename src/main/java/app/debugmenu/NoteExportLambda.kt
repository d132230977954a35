/*
 * Packs two unrelated two-argument callbacks into one class, chosen by the constructor that ran.
 * Mode 0 renders the developer settings section. Mode 1 turns one note into picture markup for a
 * spreadsheet export. Mode 1 takes its row from index and the image index and note from its
 * arguments, and it advances a shared counter so that successive notes get distinct names.
 */
package app.debugmenu

import androidx.compose.runtime.Composer
import app.developer.DeveloperSettingsSection
import app.geometry.Angles
import app.board.export.Note
import app.board.export.TemplateLoader
import app.board.export.XlsxExporter
import app.strings.Names
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

class NoteExportLambda : Function2<Any?, Any?, Any?> {
    val mode: Int
    val index: Int
    /**
     * receiver and captured hold different types in each mode and are cast back in invoke, so they
     * must match the constructor that set mode.
     */
    val receiver: Any?
    val captured: Any?

    constructor(index: Int, exporter: XlsxExporter, counter: Ref.IntRef) {
        mode = 1
        this.index = index
        receiver = exporter
        captured = counter
    }

    constructor(settings: Settings, config: DeveloperSettingsConfig, index: Int) {
        mode = 0
        receiver = settings
        captured = config
        this.index = index
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (mode) {
            0 -> {
                val settings = receiver as Settings
                val config = captured as DeveloperSettingsConfig
                val composer = p1 as Composer
                p2 as Int
                // Passes index with its lowest bit forced on as the changed flags.
                DeveloperSettingsSection.render(settings, config, composer, 1 or index)
                return Unit
            }

            else -> {
                val exporter = receiver as XlsxExporter
                val counter = captured as Ref.IntRef
                val imageIndex = p1 as Int
                val note = p2 as Note
                // Each note spans two rows, so index 3 starts at row 6.
                val row = index * 2
                val context = exporter.context
                // The name uses the counter before the increment and the label uses it after, so
                // counter 0 gives name index 0 and label number 1.
                val noteName = Names.indexed(counter.element++, "note")
                val noteLabel = context.getString(R.string.export_note_label) + " " + counter.element
                // Image index 0 lands in column 3.
                val column = imageIndex + 3
                val rotation = note.rotation
                TemplateLoader.pattern

                // Quarter turns mapped to EXIF orientation codes
                val rot = (Angles.normalizeDegrees(Math.toDegrees(rotation.toDouble()).toFloat()) / 90.0f).roundToInt() % 4
                // Radians become degrees, are normalized and are divided into quarter turns: a
                // normalized 90 gives 1 and code 6, while 350 rounds to 4 and % 4 folds it back to
                // 0.
                val orientation = when (rot) {
                    0 -> 1
                    1 -> 6
                    2 -> 3
                    3 -> 8
                    else -> throw AssertionError()
                }

                val imageSize = note.noteSize.dimensions()
                val parameters = XlsxExporter.pictureParameters(noteName, noteLabel, row, column, orientation, imageSize, 228.6f, 228.6f)

                return TemplateLoader.render(context, R.raw.xlsx_pic_template, parameters)
            }
        }
    }
}
