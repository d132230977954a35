/*
 * Serves read-only file descriptors and basic metadata for export URIs, so other apps can read
 * captures, notes, boards, OCR data and temporary files. Every entry point first turns the URI
 * into an export item with parseExportTarget. openFile then picks an export method by the item's
 * type. That method either opens a stored image directly or fills a temp file keyed by the item's
 * version before opening it. query reports the display name, getType maps the item's file type to
 * a MIME string, and insert, update and delete always throw. The dependencies are fetched in
 * attachInfo, and openFile relies on them being set there first.
 */
package com.quaranix.postit.persistence.export

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import app.board.BoardExport
import app.board.CaptureExport
import app.board.ExportItem
import app.board.parseExportTarget
import app.board.FileParser
import app.board.ImageExporter
import app.board.NoteExport
import app.board.OcrDebugImageExport
import app.board.OcrRequestsExport
import app.board.TemporaryFileExport
import app.board.export.FileType
import app.board.export.ViewMode
import app.bytes.ByteArrayUtils
import app.content.TempFileManager
import app.di.AppComponent
import dagger.hilt.android.EntryPointAccessors
import javax.inject.Provider
import app.util.DisplayUtils
import app.enhance.data.ImageSize
import app.imaging.ImageStore
import timber.log.Timber
import app.math.MathUtils
import app.notes.NoteRepository
import app.notes2.DbUtils.reportIllegalState
import app.persistence.Database
import app.tracing.NoopRenderTrace
import app.telemetry.PerformanceTracer
import app.support.AppUtils
import kotlinx.coroutines.runBlocking
import okio.buffer
import okio.sink
import java.io.FileNotFoundException

class ExportContentProvider : ContentProvider() {
    interface ProviderEntryPoint

    /**
     * Holds the same ImageStore provider result as imageStore and is read only when serving OCR
     * debug images.
     */
    lateinit var imageFileManager: ImageStore

    lateinit var imageExporter: ImageExporter

    /**
     * The board exporters are kept as providers, so an exporter is obtained only when exportBoard
     * needs that format. Each instance is cast to FileParser at the point of use.
     */
    lateinit var postItArchiveBoardExporter: Provider<*>

    lateinit var zipBoardExporter: Provider<*>

    lateinit var excelBoardExporter: Provider<*>

    lateinit var powerPointBoardExporter: Provider<*>

    lateinit var pdfBoardExporter: Provider<*>

    lateinit var imageBoardExporter: Provider<*>

    /**
     * Cast to NoteRepository when used, not to FileParser like the board exporters.
     */
    lateinit var ocrRequestsExporter: Provider<*>

    lateinit var textBoardExporter: Provider<*>

    lateinit var database: Database

    lateinit var tempFileManager: TempFileManager

    lateinit var imageStore: ImageStore

    /**
     * Rejects a manifest entry that is exported or lacks grantUriPermissions, so files are
     * reachable only through per-URI grants. Both checks run before any dependency is fetched.
     */
    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        if (info.exported) {
            throw SecurityException("Provider must not be exported")
        }
        if (!info.grantUriPermissions) {
            throw SecurityException("Provider must grant uri permissions")
        }

        // Every lateinit field is assigned from this component below. Any call that reaches a
        // field before attachInfo completes fails with an uninitialized-property error.
        val component = EntryPointAccessors.fromApplication(context, ProviderEntryPoint::class.java) as AppComponent
        imageExporter = component.imageExporterProvider.get()
        postItArchiveBoardExporter = component.postItArchiveBoardExporterProvider
        zipBoardExporter = component.zipBoardExporterProvider
        excelBoardExporter = component.excelBoardExporterProvider
        powerPointBoardExporter = component.powerPointBoardExporterProvider
        pdfBoardExporter = component.pdfBoardExporterProvider
        imageBoardExporter = component.imageBoardExporterProvider
        ocrRequestsExporter = component.ocrRequestsExporterProvider
        textBoardExporter = component.textBoardExporterProvider
        database = component.databaseProvider.get()
        tempFileManager = component.tempFileManagerProvider.get()
        imageStore = component.imageStoreProvider.get()
        imageFileManager = component.imageStoreProvider.get()
    }

    /**
     * super.attachInfo calls onCreate before the fields above are assigned, so nothing is set up
     * here.
     */
    override fun onCreate() = true

    /**
     * Delegates to the three-argument overload with a fresh CancellationSignal.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        openFile(uri, mode, CancellationSignal())

    /**
     * runBlocking keeps the calling thread until the whole export finishes, so a large board
     * export holds this call for its full duration. Each branch opens the file with
     * MODE_READ_ONLY, whatever mode is passed.
     */
    override fun openFile(
        uri: Uri,
        mode: String,
        signal: CancellationSignal?,
    ): ParcelFileDescriptor = runBlocking {
        // An unparseable URI is reported as FileNotFoundException, the same type used for missing
        // data.
        val item = parseExportTarget(uri) ?: throw FileNotFoundException("Wrong URI $uri.")
        when (item) {
            is CaptureExport -> exportImage(item)
            is BoardExport -> exportBoard(item)
            is NoteExport -> exportNote(item)
            is OcrRequestsExport -> exportOcrRequests(item)
            is OcrDebugImageExport -> exportOcrDebugImage(item)
            is TemporaryFileExport -> exportTemporaryFile(item)
            else -> throw FileNotFoundException("Wrong URI $uri.")
        }
    }

    /**
     * With a null projection only DISPLAY_NAME is returned. For example, the projection
     * [DISPLAY_NAME, SIZE, "foo"] gives the columns DISPLAY_NAME and SIZE with values (name,
     * null), and "foo" is logged and dropped. An unknown URI gives an empty cursor with the
     * requested columns.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String?>?,
        sortOrder: String?,
    ): Cursor {
        val actualProjection = projection ?: DEFAULT_PROJECTION
        val item = parseExportTarget(uri)
            ?: return MatrixCursor(actualProjection, 0)

        val cols: ArrayList<String> = ArrayList()
        val values: ArrayList<Any?> = ArrayList()

        for (column in actualProjection) {
            when (column) {
                OpenableColumns.DISPLAY_NAME -> {
                    cols.add(column)
                    values.add(DisplayUtils.displayName(item.fileName()))
                }
                // These columns are present but always null, so clients that require them still
                // find them.
                OpenableColumns.SIZE, MediaStore.MediaColumns.DATA -> {
                    cols.add(column)
                    values.add(null)
                }
                else -> {
                    Timber.w("Attempting to read an unsupported column %s", column)
                }
            }
        }

        // Returns exactly one row, whose values line up with cols because both lists are filled in
        // the same loop.
        val cursor = MatrixCursor(cols.toTypedArray(), 1)
        cursor.addRow(values.toTypedArray())
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        throw UnsupportedOperationException()
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String?>?,
    ): Int {
        throw UnsupportedOperationException()
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String?>?,
    ): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Returns null when the URI does not parse, when the item has no file type, or when that type
     * has no MIME value.
     */
    override fun getType(uri: Uri): String? {
        val item: ExportItem = parseExportTarget(uri) ?: return null
        val fileType: FileType = item.fileType ?: return null
        return fileType.mime?.toString()
    }

    /**
     * Opens the capture's image file in place, with no temp copy.
     */
    private suspend fun exportImage(exportItem: CaptureExport): ParcelFileDescriptor {
        val file = imageExporter.renderer.imageFile(exportItem.captureUuid)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * Throws FileNotFoundException when no note has the UUID.
     */
    private suspend fun exportNote(exportItem: NoteExport): ParcelFileDescriptor {
        val data = database.noteDao.queryByUuid(exportItem.uuid).executeAsOneOrNull()
            ?: throw FileNotFoundException("No note with UUID ${exportItem.uuid}")

        // layoutRotation is converted from radians to degrees, normalized, rounded, and snapped to
        // a step of 90. Only quarter turns reach the renderer. For example, π/2 radians becomes
        // 90.
        val rotation = AppUtils.roundToIntStep(
            MathUtils.round(AppUtils.normalizeDegrees(
                Math.toDegrees(data.layoutRotation.toDouble())
                    .toFloat()
            )),
            90
        )

        // The full-size image path is resolved before the rotation check but is used only in the
        // unrotated case.
        val fullImage = imageExporter.renderer.noteImageFile(data.contentImageUuid, ImageSize.FULL)
        // An unrotated note is served straight from its stored image, without any temp file.
        if (rotation == 0) {
            return ParcelFileDescriptor.open(
                fullImage,
                ParcelFileDescriptor.MODE_READ_ONLY
            )
        }

        // A rotated note is rendered once into a JPEG temp file; a failed render leaves no partial file behind.
        val file = tempFileManager.getFileForUuid(exportItem.version)
        // A zero-length file is treated as not yet rendered. Later opens of the same version reuse
        // the finished JPEG.
        if (file.length() == 0L) {
            try {
                file.sink().buffer().use {
                    // The quarter-turn rotation becomes an orientation value, and the image is
                    // encoded as JPEG at quality 90 into the buffered sink. use closes the sink,
                    // which flushes it.
                    imageExporter.render(
                        data.contentImageUuid,
                        ByteArrayUtils.toOrientation(rotation),
                        it,
                        Bitmap.CompressFormat.JPEG,
                        90,
                    )
                }
            } catch (e: Throwable) {
                // The exception is rethrown after cleanup, so the caller sees the original
                // failure.
                tempFileManager.deleteTempFile(file)
                throw e
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    private suspend fun exportBoard(exportItem: BoardExport): ParcelFileDescriptor {
        val traceName = "exportBoard(${exportItem.format})"
        // When no PerformanceTracer implementation is set, the missing implementation is reported
        // and NoopRenderTrace is used, so the export still runs.
        val trace = PerformanceTracer.implementation?.newTrace(
            "ExportContentProvider",
            traceName,
            onlyIfConfig = true,
        ) ?: run {
            reportIllegalState("No implementation has been set yet")
            NoopRenderTrace
        }

        try {
            val file = tempFileManager.getFileForUuid(exportItem.version)
            // Same cache rule as for notes: the file is keyed by the export's version (one for
            // each share, so a later share renders the board anew) and only built while it is
            // still empty.
            if (file.length() == 0L) {
                // This when has no else branch, so it must cover every ViewMode. A new mode does
                // not compile until it is mapped to an exporter here.
                val parser: FileParser = when (exportItem.format) {
                    ViewMode.POST_IT_ARCHIVE -> postItArchiveBoardExporter.get() as FileParser
                    ViewMode.PDF -> pdfBoardExporter.get() as FileParser
                    ViewMode.POWERPOINT -> powerPointBoardExporter.get() as FileParser
                    ViewMode.EXCEL -> excelBoardExporter.get() as FileParser
                    ViewMode.IMAGE -> imageBoardExporter.get() as FileParser
                    ViewMode.ZIP -> zipBoardExporter.get() as FileParser
                    ViewMode.TXT -> textBoardExporter.get() as FileParser
                }
                try {
                    // The parser writes the exported board into the temp file. Deleting the file
                    // on failure keeps a partial file from passing the length check later.
                    parser.parse(exportItem.boardUuid, file)
                } catch (e: Throwable) {
                    tempFileManager.deleteTempFile(file)
                    throw e
                }
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        } catch (e: Throwable) {
            trace.onError(e)
            throw e
        } finally {
            trace.stop()
        }
    }

    /**
     * Follows the same version-keyed temp-file rule as exportBoard and the same trace handling.
     */
    private suspend fun exportOcrRequests(
        exportItem: OcrRequestsExport,
    ): ParcelFileDescriptor {
        val traceName = "exportOcrRequests"
        val trace = PerformanceTracer.implementation?.newTrace(
            "ExportContentProvider",
            traceName,
            onlyIfConfig = true,
        ) ?: run {
            reportIllegalState("No implementation has been set yet")
            NoopRenderTrace
        }
        try {
            val file = tempFileManager.getFileForUuid(exportItem.version)
            if (file.length() == 0L) {
                try {
                    // The okio sink is wrapped as an OutputStream for the repository. use closes
                    // it, which flushes the buffered bytes before the file is opened below.
                    file.sink().buffer().outputStream().use {
                        val repository = ocrRequestsExporter.get() as NoteRepository
                        repository.exportRequests(exportItem.boardUuid, it)
                    }
                } catch (e: Throwable) {
                    tempFileManager.deleteTempFile(file)
                    throw e
                }
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        } catch (e: Throwable) {
            trace.onError(e)
            throw e
        } finally {
            trace.stop()
        }
    }

    /**
     * Serves the OCR debug image for the request UUID directly from the image store.
     */
    private suspend fun exportOcrDebugImage(
        exportItem: OcrDebugImageExport,
    ): ParcelFileDescriptor {
        val file = imageFileManager.ocrDebugImage(exportItem.requestUuid)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * Not suspend and does no rendering or caching. It only opens a temp file that already exists,
     * found by its name.
     */
    private fun exportTemporaryFile(exportItem: TemporaryFileExport): ParcelFileDescriptor {
        val traceName = "exportTemporaryFile"
        val trace = PerformanceTracer.implementation?.newTrace(
            "ExportContentProvider",
            traceName,
            onlyIfConfig = true,
        ) ?: run {
            reportIllegalState("No implementation has been set yet")
            NoopRenderTrace
        }

        try {
            val file = tempFileManager.resolveFile(exportItem.tempFileName)
            try {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            } catch (e: FileNotFoundException) {
                // Rethrows with the resolved file in the message and keeps the original exception
                // as the cause.
                throw FileNotFoundException("File " + file + " not found").apply {
                    initCause(e)
                }
            }
        } catch (e: Throwable) {
            trace.onError(e)
            throw e
        } finally {
            trace.stop()
        }
    }

    companion object {
        /**
         * The projection query uses when the caller passes null.
         */
        private val DEFAULT_PROJECTION = arrayOf(OpenableColumns.DISPLAY_NAME)
    }
}
