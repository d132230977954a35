/*
 * Streams one board's image ZIP from a filled BoardBundleWriter: first the board overview, then
 * captures, title notes and notes, each as a JPEG entry. The writer's lateinit fields must already
 * be set, as BoardBundleWriter.generate sets them before calling this. Each entry is opened, given
 * an okio buffer over the ZIP stream and written, then flushed and closed in a finally, so a
 * failing image still ends its entry before the exception leaves.
 */
package app.board.export

import android.graphics.Bitmap
import app.board.BoardBundleWriter
import app.measurement.ConfigFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import java.io.OutputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// The image ZIP export of PptxExporter (board overview, captures, title notes and notes as JPEGs).
suspend fun PptxExporter.writeImageArchive(
	outputStream: OutputStream,
	collectionTab: BoardBundleWriter,
) {
	with(collectionTab) {
		ZipOutputStream(outputStream).use {
			it.putNextEntry(ZipEntry("board-overview.jpg"))
			// The buffer is flushed but never closed, because closing it would close the ZIP
			// stream beneath.
			it.sink().buffer().let { sink ->
				try {
					val bitmap = exporter.boardRenderer.renderBoard(
						board = board,
						maxPixels = thumbnailPixels,
						style = ConfigFactory.createNoteStyle(exporter.context, 6)
					)
					withContext(Dispatchers.Default) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, sink.outputStream())
					}
				} finally {
					sink.flush()
					it.closeEntry()
				}
			}
			// Captures are sorted (by capture date) before numbering, and file names count from 1.
			for ((index, capture) in captures.withIndex()) {
				val imageEntryName = "captures/capture-${index + 1}.jpg"
				it.putNextEntry(ZipEntry(imageEntryName))
				it.sink().buffer().let { sink ->
					try {
						writeCapture(capture, sink)
					} finally {
						sink.flush()
						it.closeEntry()
					}
				}
			}
			for ((index, title) in titles.withIndex()) {
				// Example: index 0 in group "Ideas" gives "notes/title01 [Ideas].jpg"; a null or
				// empty group name drops the bracket part.
				val imageEntryName = java.lang.String.format(
					Locale.ROOT,
					"notes/title%02d%s.jpg",
					index + 1,
					if (title.groupName.isNullOrEmpty()) "" else " [${title.groupName}]"
				)
				it.putNextEntry(ZipEntry(imageEntryName))
				it.sink().buffer().let { sink ->
					try {
						// Title notes are written unturned.
						writeNote(title.contentImageUuid, 0f, sink)
					} finally {
						sink.flush()
						it.closeEntry()
					}
				}
			}
			for ((index, note) in notes.withIndex()) {
				val imageEntryName = java.lang.String.format(
					Locale.ROOT,
					"notes/note%02d%s.jpg",
					index + 1,
					if (note.groupName.isNullOrEmpty()) "" else " [${note.groupName}]"
				)
				it.putNextEntry(ZipEntry(imageEntryName))
				it.sink().buffer().let { sink ->
					try {
						writeNote(note.contentImageUuid, note.rotation, sink)
					} finally {
						sink.flush()
						it.closeEntry()
					}
				}
			}
		}
	}
}
