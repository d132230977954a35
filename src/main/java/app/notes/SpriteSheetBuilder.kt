package app.notes

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.graphics.withSave
import app.content.ErrorReporter
import app.enhance.data.ImageSize
import app.geometry.toRotationAngle
import app.measurement.ConfigFactory
import app.persistence.Database
import app.sync.ImageRepository
import app.util.rotate
import app.measurement.ConfigFactory.Companion.snapToRightAngle
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.FileNotFoundException
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/**
 * Manages a single, large, shared bitmap, and packs a number of note images into it.
 */
class SpriteSheetBuilder(
    private val imageRepository: ImageRepository,
    private val contentResolver: ContentResolver,
    private val database: Database,
) {
    private val lock = Mutex()

    private var sheet: SpriteSheet? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    private fun reportMissingFile(note: Note) {
        if (database.noteDao.getContentUuid(note.uuid).executeAsOneOrNull() == note.contentUuid) {
            ErrorReporter.report(IllegalStateException("Note with uuid ${note.uuid} exists in database but no file exists on disk"))
        }
    }

    /**
     * Packs up to a batch of images into a sprite sheet.
     * Every note that is larger than [LARGE_NOTE_MAX_WIDTH],[LARGE_NOTE_MAX_HEIGHT] is sent individually
     */
    internal suspend fun buildSpriteSheet(noteToAnalyze: List<Note>): NoteImageBatch? {
        return lock.withLock {
            val newNotes = noteToAnalyze.toMutableList()
            if (newNotes.size > 1) {
                newNotes.sortWith(compareByDescending { it.height })
            }
            // Pack the first large note, if there is one
            val noteIterator = newNotes.iterator()
            while (noteIterator.hasNext()) {
                val note = noteIterator.next()
                if (note.width > LARGE_NOTE_MAX_WIDTH || note.height > LARGE_NOTE_MAX_HEIGHT) {
                    noteIterator.remove()
                    // Rotation is snapped to a right angle. An unrotated note keeps its stored
                    // file as is, and a rotated note is decoded and rotated into a new bitmap.
                    val rotation = snapToRightAngle(note.rotation)
                    val image = if (rotation == 0) {
                        try {
                            imageRepository.deleteFiles(note.contentUuid)?.let { uri -> UriImage(contentResolver, uri) }
                        } catch (_: FileNotFoundException) {
                            null
                        }
                    } else {
                        imageRepository.loadBitmap(note.contentUuid, ImageSize.FULL, false)?.let { bitmap ->
                            BitmapAnnotatableImage(bitmap.rotate(rotation.toRotationAngle()))
                        }
                    }
                    if (image == null) {
                        reportMissingFile(note)
                        // A note whose image is missing is dropped from the batch and the next
                        // leading note is tried instead.
                        continue
                    }

                    // The large note was removed above, so the remaining list must be shorter than
                    // the input; anything else means the removal did not take effect.
                    if (newNotes.size >= noteToAnalyze.size) {
                        // the big note was removed from the list, so we must lose a note somewhere
                        throw AssertionError()
                    }

                    // Width and height are set to Int.MAX_VALUE because this batch holds a single
                    // note, which fills the whole image.
                    return NoteImageBatch(image = image, notes = listOf(PackedNote(x = 0, y = 0, w = Int.MAX_VALUE, Int.MAX_VALUE, note)), remainingNotes = newNotes)
                } else {
                    // Only the leading large notes are sent on their own
                    break
                }
            }

            // No large notes found
            if (newNotes.isEmpty()) {
                return null
            }

            // spaces contains all of the empty rectangles in the sprite sheet
            var spaces: MutableList<Space> = mutableListOf(Space(0f, 0f, SPACES_WIDTH, SPACES_HEIGHT))
            val packedNotes = arrayListOf<PackedNote>()

            // For each note, pack it into the first space where it fits
            val iterator = newNotes.iterator()
            while (iterator.hasNext()) {
                val note = iterator.next()
                // Search the list in reverse
                for (spaceIndex in spaces.lastIndex downTo 0) {
                    val space = spaces[spaceIndex]
                    if (note.width > space.w || note.height > space.h) {
                        continue
                    }
                    // remove from input array
                    iterator.remove()

                    // Pack the note into the image
                    val packedNote = PackedNote(
                        x = (space.x * SPACES_PIXELS_PER_FLOAT).toInt(),
                        y = (space.y * SPACES_PIXELS_PER_FLOAT).toInt(),
                        w = ceil(note.width * SPACES_PIXELS_PER_FLOAT).toInt(),
                        h = ceil(note.height * SPACES_PIXELS_PER_FLOAT).toInt(),
                        note = note
                    )
                    packedNotes.add(packedNote)

                    // Next, figure out how to divide the remaining space beyond the current note into new, not overlapping spaces
                    val packedRightBottomX = note.width + SPACES_PADDING
                    val packedRightBottomY = note.height + SPACES_PADDING
                    // The padding is added only to the right and bottom. A note that leaves less
                    // than the padding in both directions uses up the whole space.
                    if (packedRightBottomX >= space.w && packedRightBottomY >= space.h) {
                        // The new note fills the remaining space, so we can wholly consume it.
                        val removed = spaces.removeAt(spaces.lastIndex)
                        // We can avoid an extra update if we're removing the last index
                        if (spaceIndex < spaces.size) {
                            // Otherwise, we need to swap with the old slot
                            spaces[spaceIndex] = removed // Consume the space
                        }
                    } else {
                        // Check if the note would fit if we divide the space into: anything to the right of the current note, and anything below the current note
                        if (packedRightBottomY >= space.h) {
                            // The note wholly consumes the height of the current space. We can reuse the rest by moving the left side of the rectangle to the right and making the width smaller
                            space.x += packedRightBottomX
                            space.w -= packedRightBottomX
                        } else if (packedRightBottomX >= space.w) {
                            // The note wholly consumes the width of the current space. We can reuse the rest by moving the top of the rectangle down and making the height smaller
                            space.y += packedRightBottomY
                            space.h -= packedRightBottomY
                        } else {
                            // The note would create an awkwardly shaped space, so divide it into two rectangles
                            spaces.add(Space(space.x + packedRightBottomX, space.y, space.w - packedRightBottomX, packedRightBottomY))
                            space.y += packedRightBottomY
                            space.h -= packedRightBottomY
                        }
                    }

                    // We've now put the note in the sheet
                    break
                }
            }

            if (packedNotes.isEmpty()) {
                throw AssertionError("No notes fit in the spite sheet")
            }

            if (newNotes.size >= noteToAnalyze.size) {
                // We did not remove any notes from the input list?
                throw AssertionError()
            }

            if (sheet == null) {
                // The sheet bitmap is created once and reused. Each render erases and redraws it,
                // which makes earlier images returned from it stale.
                sheet = SpriteSheet(Bitmap.createBitmap(SHEET_WIDTH, SHEET_HEIGHT, Bitmap.Config.RGB_565))
            }

            val rect = RectF()
            val packedNoteIterator = packedNotes.iterator()
            // Notes whose image fails to load are removed from packedNotes while drawing. They are
            // also gone from newNotes, so they are not retried.
            val image = sheet!!.render { canvas ->
                while (packedNoteIterator.hasNext()) {
                    val packedNote = packedNoteIterator.next()
                    val note = packedNote.note
                    val bitmap = imageRepository.loadBitmap(note.contentUuid, ImageSize.FULL, true)
                    if (bitmap == null) {
                        // Notes whose image can't be loaded are left out of the batch
                        reportMissingFile(note)
                        packedNoteIterator.remove()
                        continue
                    }
                    val rotationDegrees = snapToRightAngle(note.rotation)
                    if (rotationDegrees != 0) {
                        val rotationRadians = rotationDegrees.toRotationAngle()
                        // The matrix centers the rotated bitmap in the packed rectangle. For 90 or
                        // 270 degrees, the bitmap's width and height trade places on screen.
                        val matrix = Matrix().apply {
                            preTranslate(
                                -bitmap.width / 2f,
                                -bitmap.height / 2f,
                            )
                            postRotate(rotationDegrees.toFloat())
                            postScale(
                                packedNote.w / (bitmap.width * abs(cos(rotationRadians)) + bitmap.height * abs(sin(rotationRadians))),
                                packedNote.h / (bitmap.height * abs(cos(rotationRadians)) + bitmap.width * abs(sin(rotationRadians))),
                            )
                            postTranslate(
                                packedNote.x + packedNote.w / 2f,
                                packedNote.y + packedNote.h / 2f,
                            )
                        }
                        canvas.withSave {
                            canvas.setMatrix(matrix)
                            canvas.drawBitmap(bitmap, 0f, 0f, paint)
                        }
                    } else {
                        // Unrotated bitmaps are scaled into the packed rectangle. A rectangle is
                        // at most SHEET_WIDTH by SHEET_HEIGHT, because notes are limited to the
                        // space size.
                        rect.set(packedNote.x.toFloat(), packedNote.y.toFloat(), packedNote.x.toFloat() + packedNote.w, packedNote.y.toFloat() + packedNote.h)
                        canvas.drawBitmap(bitmap, null, rect, paint)
                    }
                }
            }

            // Every packed note may have failed to load, which leaves nothing to send.
            if (packedNotes.isEmpty()) {
                return null
            }

            return NoteImageBatch(image = image, notes = packedNotes, remainingNotes = newNotes)
        }
    }

    companion object {
        /**
         * Converts sheet units to pixels, so 279.4 × 3.3595803 is about 938.7, which rounds up to
         * a SHEET_WIDTH of 939.
         */
        const val SPACES_PIXELS_PER_FLOAT = 3.3595803f

        const val SPACES_WIDTH = 279.4f
        const val SPACES_HEIGHT = 372.53333f

        /**
         * Any note larger than the whole packing area could never fit a space, so it is sent on
         * its own.
         */
        const val LARGE_NOTE_MAX_WIDTH = SPACES_WIDTH
        const val LARGE_NOTE_MAX_HEIGHT = SPACES_HEIGHT

        const val SPACES_PADDING = 14.882812f

        // Pixel size of the sprite sheet bitmap
        val SHEET_WIDTH = ceil(SPACES_WIDTH * SPACES_PIXELS_PER_FLOAT).toInt()
        val SHEET_HEIGHT = ceil(SPACES_HEIGHT * SPACES_PIXELS_PER_FLOAT).toInt()
    }
}
