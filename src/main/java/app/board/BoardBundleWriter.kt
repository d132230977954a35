package app.board

import app.board.export.PptxExporter
import app.board.export.writeImageArchive
import app.board.layout.GroupBoard
import app.bytes.ByteArrayUtils
import app.geo.ItemId
import app.geo.NoteId
import app.measurement.ConfigFactory
import app.notes2.Capture
import app.sync.getBoard
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.flow.first
import okio.BufferedSink
import okio.buffer
import okio.sink
import okio.source

/** A note image of the bundle: a note, or a group's title note, with the name of its group. */
class BundleNoteImage(val contentImageUuid: NoteId, val groupName: String?, val rotation: Float)

/**
 * Gathers what the image ZIP of one board holds (the board drawn whole, its captures, its groups'
 * title notes and its notes) and writes it into [file] with PptxExporter.writeImageArchive.
 */
class BoardBundleWriter(private val boardUuid: ItemId, private val file: File) {
    lateinit var exporter: BoardBundleExporter
    lateinit var board: GroupBoard
    lateinit var captures: List<Capture>
    lateinit var titles: List<BundleNoteImage>
    lateinit var notes: List<BundleNoteImage>

    /** The board overview is drawn with at most ten million pixels. */
    val thumbnailPixels: Int = 10_000_000

    suspend fun generate(exporter: BoardBundleExporter) {
        this.exporter = exporter
        val database = exporter.database
        board = exporter.boardRepository.getBoard(boardUuid).first() ?: throw FileNotFoundException("No board with UUID $boardUuid")
        captures = database.captureQueries.selectByBoard(boardUuid).executeAsList().sortedBy { it.captureDate }
        // Groups in the order they stand on the board: top to bottom, then left to right.
        val groups = database.groupDao.selectByBoard(boardUuid).executeAsList().sortedWith(compareBy({ it.positionY }, { it.positionX }))
        titles = groups.mapNotNull { group ->
            database.groupDao.getContentUuidForGroup(group.uuid).executeAsOneOrNull()?.let { BundleNoteImage(it, group.name, 0f) }
        }
        val notesByGroup = database.noteDao.selectNotesForBoard(boardUuid).executeAsList().groupBy { it.groupUuid }
        notes = groups.flatMap { group ->
            notesByGroup[group.uuid].orEmpty().sortedBy { it.layoutIndex }.map { BundleNoteImage(it.contentImageUuid, group.name, it.layoutRotation) }
        }
        file.sink().buffer().outputStream().use { PptxExporter.INSTANCE.writeImageArchive(it, this) }
    }

    /** Copies the stored image of [capture] into [sink]. */
    fun writeCapture(capture: Capture, sink: BufferedSink) {
        exporter.imageExporter.renderer.imageFile(capture.uuid).source().buffer().use { sink.writeAll(it) }
    }

    /** Writes the note image as a JPEG, turned upright by its [rotation] on the board (radians) snapped to a quarter turn. */
    suspend fun writeNote(image: NoteId, rotation: Float, sink: BufferedSink) {
        exporter.imageExporter.render(image, ByteArrayUtils.toOrientation(ConfigFactory.snapToRightAngle(rotation)), sink, android.graphics.Bitmap.CompressFormat.JPEG, 90)
    }
}
