/*
 * Builds board objects for measurement: a fixed note style with an optional shadow fill, a
 * rotation snapped to a quarter turn, and a DetectedNote read field by field from
 * NoteDetectionResult by index and note handle. The companion holds six shared instances with
 * kinds 0 to 5, and its functions keep no state.
 */
package app.measurement

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import app.board.layout.Bounds
import app.enhance.data.ImageSize
import app.geo.NoteSize
import app.sync.BackgroundStyle
import app.sync.BoardState
import app.sync.Group
import app.sync.Note
import app.sync.StrokeStyle
import app.sync.StyleConfig
import app.sync.TextStyle2
import com.quaranix.postit.R
import app.geo.PointF2
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.imaging.DetectedNote
import app.scope.ScopeKey
import com.quaranix.postit.capture.NoteDetectionResult
import kotlin.math.roundToInt


class ConfigFactory(@JvmField val kind: Int) : ScopeKey {

    companion object {
        @JvmField
        val FLAG_ZERO: ConfigFactory = ConfigFactory(0)

        @JvmField
        val FLAG_ONE: ConfigFactory = ConfigFactory(1)

        @JvmField
        val FLAG_TWO: ConfigFactory = ConfigFactory(2)

        @JvmField
        val FLAG_THREE: ConfigFactory = ConfigFactory(3)

        @JvmField
        val FLAG_FOUR: ConfigFactory = ConfigFactory(4)

        @JvmField
        val FLAG_FIVE: ConfigFactory = ConfigFactory(5)

        @JvmStatic
        fun createNoteStyle(context: Context, removeShadow: Int): StyleConfig {
            // Any removeShadow value with the 4 bit clear keeps this ImageSize.FULL shadow; for
            // example, 5 removes it and 3 keeps it.
            val shadow = ImageSize.FULL
            // bit 4 of the flags drops the shadow fill
            val shadowToggle = if (removeShadow and 4 != 0) null else shadow
            val strokeColor = context.getColor(R.color.board_noteOutline)
            val strokeStyle = StrokeStyle(strokeColor)
            val shapeStyle = Note(strokeStyle, shadowToggle)
            // White (-1) with its alpha scaled by 0.8 becomes the group background, passed with
            // false, while the text background passes true.
            val alphaScale = com.melsanor.apputils.appcompat.ui.ColorAlpha.withAlphaScale(-1, 0.8F)
            val bgStyle = BackgroundStyle(alphaScale, false)
            val textBackground = BackgroundStyle(-460552, true)
            val font = ResourcesCompat.getFont(context, R.font.a_3m_circular_light)
            val padding = Bounds(20.0F, 10.0F, 20.0F, 10.0F)
            val state = BoardState.Saved
            val textStyle = TextStyle2(24.0F, font, padding, state, textBackground, null)
            val group = Group(Group.DEFAULT_PADDING, bgStyle, textStyle, null, state)
            return StyleConfig(-1, shapeStyle, group)
        }

        @JvmStatic
        fun snapToRightAngle(radians: Float): Int {
            // Degrees are rounded to a whole number and folded into 0..359 by floorMod, which also
            // handles negative angles.
            val wrapped = Math.toDegrees(radians.toDouble()).toFloat().roundToInt()
            val nearestMultiple = Math.floorMod(wrapped, 360)
            // Adding 45 before integer division rounds to the nearest multiple of 90, with ties
            // going up, and the outer floorMod turns 360 into 0. For example, -0.8 rad is -46
            // degrees, which folds to 314, and (314 + 45) / 90 * 90 gives 270.
            return Math.floorMod((nearestMultiple + 45) / 90 * 90, 360)
        }

        @JvmStatic
        fun buildNoteData(index: Int, note: Long): DetectedNote {
            // The id, confidence, size class and size lookups take the index first, while the
            // corner lookups take the note handle first.
            val id = NoteDetectionResult.noteUuid(index, note)
            val x0 = NoteDetectionResult.noteCornerX(note, index, 0)
            val y0 = NoteDetectionResult.noteCornerY(note, index, 0)
            val p1 = PointF2(x0, y0)
            val x1 = NoteDetectionResult.noteCornerX(note, index, 1)
            val y1 = NoteDetectionResult.noteCornerY(note, index, 1)
            val p2 = PointF2(x1, y1)
            val x2 = NoteDetectionResult.noteCornerX(note, index, 2)
            val y2 = NoteDetectionResult.noteCornerY(note, index, 2)
            val p3 = PointF2(x2, y2)
            val x3 = NoteDetectionResult.noteCornerX(note, index, 3)
            val y3 = NoteDetectionResult.noteCornerY(note, index, 3)
            val p4 = PointF2(x3, y3)
            val quad = Quadrilateral(p1, p2, p3, p4)
            val confidence = NoteDetectionResult.noteConfidence(index, note)
            val persistedName = NoteDetectionResult.sizeClass(index, note)
            // Throws IllegalArgumentException when the reported size class name matches no
            // SizeClass.
            val sizeClass = fromPersistedName(persistedName)
            val w = NoteDetectionResult.estimatedWidth(index, note)
            val h = NoteDetectionResult.estimatedHeight(index, note)
            val size = NoteSize(w, h)
            return DetectedNote(id, quad, confidence, sizeClass, size)
        }

        @JvmStatic
        fun fromPersistedName(persistedName: String): SizeClass {
            // A linear scan returns the first SizeClass whose persistedName equals the string
            // exactly.
            for (size in SizeClass.values()) {
                val name = size.persistedName
                if (name == persistedName) {
                    return size
                }
            }
            throw IllegalArgumentException("Unknown persisted name $persistedName")
        }
    }
}
