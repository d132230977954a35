package app.sync

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import app.bitmap.compressToFile
import app.imaging.ImageStore
import app.concurrent.ImageSemaphore
import app.content.FileTarget
import app.content.TempFileManager
import app.persistence.Database
import app.enhance.data.ImageSize
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TagId
import app.imaging.pixels
import app.inject.getValue
import dagger.Lazy
import app.content.ErrorReporter
import app.telemetry.PerformanceTracer
import ea.UuidFactory
import app.storage.BoardUpdateListener
import app.storage.Processor
import app.tracing.NoopRenderTrace
import com.quaranix.postit.R
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.persistence.BoardRenderer
import java.io.File
import java.io.FileNotFoundException
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * The repository will load and store images from/to disk.
 */
class ImageRepository(context: Context, applicationScope: CoroutineScope, boardRepository: Lazy<BoardRepository>, boardRenderer: Lazy<BoardRenderer>, private val bitmapLoader: ImageLoader, private val database: Database, private val fileManager: TempFileManager, config: ImagesConfig, val store: ImageStore) : ImageProcessor, Processor, BoardUpdateListener {
    private val boardRepository: BoardRepository by boardRepository
    private val boardRenderer: BoardRenderer by boardRenderer

    @JvmField val maxSize = Size(4096, 4096)
    private val dispatcher = Semaphore(3)
    private val scope = applicationScope + Dispatchers.Default + CoroutineName("ImageRepository")

    private val pendingLoads = Collections.synchronizedMap(mutableMapOf<Any, Deferred<Bitmap?>>())
    private val semaphore = ImageSemaphore(2)
    private val memoryCache = LruBitmapCache(config.boardThumbnailSize)
    private val thumbnailSize = config.boardThumbnailSize
    private val noteRenderer = StyleConfig(
            0,
            Note(StrokeStyle(context.getColor(R.color.board_noteOutline)), null),
            Group(Group.DEFAULT_PADDING, null, null, null, BoardState.Saved))

    override suspend fun fetch(id: ClientId): Bitmap? = store.fetch(id)

    /**
     * Just check if the bitmap is available in the BoardStore as File.
     */
    suspend fun exists(id: FolderId): Boolean = getFileAsync(id) != null

    /**
     * Creates a new image file and fills it with the given block. The image is deleted again if that fails.
     */
    suspend fun createCapture(writeImage: suspend (File) -> Unit): FolderId {
        val uuid = FolderId(UuidFactory.newUuid())
        // Without a tracer the capture still runs, traced by a no-op trace.
        val trace = PerformanceTracer.implementation?.newTrace("ImageRepository", "createCapture", true) ?: run {
            ErrorReporter.report(IllegalStateException("No implementation has been set yet"))
            NoopRenderTrace
        }
        try {
            val file = store.imageFile(uuid)
            fileManager.trackFile(file)
            try {
                withContext(Dispatchers.IO) { writeImage(file) }
                // A write that finishes after cancellation is treated as failed, so its file is
                // deleted and no id is returned.
                coroutineContext.ensureActive()
            } catch (e: Throwable) {
                // Any failure of the block, including cancellation, removes the partly written
                // file before the error is passed on.
                scheduleDelete(uuid)
                throw e
            }
            return uuid
        } catch (e: Throwable) {
            trace.onError(e)
            throw e
        } finally {
            // The trace is stopped on success and on every failure.
            trace.stop()
        }
    }

    /**
     * Delete the given file of an image in the background.
     */
    fun scheduleDelete(uuid: FolderId) {
        // The id is captured before launching, so the background delete works on this value even
        // after the caller returns.
        val test = listOf(uuid)
        scope.launch(Dispatchers.IO) {
            test.forEach { store.imageFile(it).delete() }
        }
    }

    /**
     * Save this group.
     */
    fun scheduleSave(toBeStored: List<Any>, toBeDeleted: Iterable<Any>, imagesToBeUpdated: Iterable<Any>) {
        scope.launch(Dispatchers.IO) {
            store.saveImages(toBeStored, toBeDeleted, imagesToBeUpdated)
        }
    }

    /**
     * Copies an image locally using UUIDs.
     */
    suspend fun copyImage(sourceUuid: FolderId, destUuid: FolderId) {
        val file = store.imageFile(destUuid)
        fileManager.trackFile(file)
        try {
            store.imageFile(sourceUuid).copyTo(file)
        } catch (e: Exception) {
            // A failed copy must not leave a partial destination file, since it would later load
            // as an image.
            file.delete()
            throw e
        }
    }

    /**
     * The board store's notice of changed boards: their saved drawings (thumbnails among them) are
     * dropped, so they are drawn again from the boards as they now stand.
     */
    override fun onBoardsUpdated(boardUuids: Set<ItemId>) {
        boardUuids.forEach { boardUuid ->
            store.clear(boardUuid)
            // The thumbnail's decoding, which loadBitmapAsync checks before it draws, goes with its file.
            forgetDecoding(store.exportFile(FileTarget(boardUuid, thumbnailSize), null))
        }
        memoryCache.evictAll()
    }

    /** Drops the cached decoding of the file, under the key loadBitmapAsync checks. */
    private fun forgetDecoding(file: File) {
        bitmapLoader.cache.cache.remove(SimpleUriSource(Uri.fromFile(file), false, Int.MAX_VALUE, Int.MAX_VALUE))
    }

    suspend fun clearAll(maxLineWidth: ItemId) {
        withContext(Dispatchers.Default) {
            store.clear(maxLineWidth)
        }
    }

    /**
     * Removes the scaled images of the given note in the background.
     */
    fun scheduleRemoval(uuid: NoteId) {
        scope.launch {
            // FULL is kept; only the derived sizes and their cached decodings are deleted, and they
            // are rebuilt on demand from FULL by loadBitmap.
            ImageSize.values().filter { it != ImageSize.FULL }.forEach {
                val file = store.noteImageFile(uuid, it)
                file.delete()
                forgetDecoding(file)
            }
        }
    }

    suspend fun loadBitmapAsync(target: FileTarget): Uri? {
        // The render runs only when the export file cannot be loaded, and the semaphore holds at
        // most two such items at a time.
        return semaphore.getItem(_getFileUri(target), { uri -> bitmapLoader.loadBitmap(uri, false) != null }, { saveBitmapPng(target, boardRenderer.render(target, noteRenderer)) })
    }

    /**
     * A board's thumbnail: the board rendered at the thumbnail size (rendered when its file is
     * missing), kept in memory under the board's thumbnail uuid; null for a board deleted meanwhile
     * (the renderer finds no board).
     */
    suspend fun loadThumbnail(boardUuid: ItemId, thumbnailUuid: Any): Bitmap? {
        memoryCache.get(thumbnailUuid)?.let { return it }
        val uri = try {
            loadBitmapAsync(FileTarget(boardUuid, thumbnailSize))
        } catch (e: FileNotFoundException) {
            null
        } ?: return null
        return bitmapLoader.loadBitmap(uri, false)?.also { memoryCache.put(thumbnailUuid, it) }
    }

    /**
     * The board drawn at [size] in a board widget's [style]. The drawing is kept for the widget
     * under the board's last change, so the board is drawn again only once it changed or the
     * widget was resized; null when the board is gone.
     */
    suspend fun createWidgetPreview(boardUuid: ItemId, widgetId: Int, size: Size, style: StyleConfig): Bitmap? {
        val board = (boardRepository as NoteRepository).fetchBoard(boardUuid) ?: return null
        val file = store.widgetFile(widgetId, (board.changeTimestamp ?: board.creationDate).toEpochMilli())
        bitmapLoader.loadBitmap(Uri.fromFile(file), false)?.takeIf { it.width == size.width && it.height == size.height }?.let { return it }
        val bitmap = boardRenderer.render(FileTarget(boardUuid, size), style)
        withContext(Dispatchers.IO) {
            deleteFiles(listOf(widgetId))
            bitmap.compressToFile(Bitmap.CompressFormat.PNG, 100, file)
        }
        return bitmap
    }

    /** Deletes the drawings kept for the widgets (when they are removed from the home screen). */
    suspend fun deleteFiles(widgetIds: List<Int>) = withContext(Dispatchers.IO) {
        widgetIds.forEach { widgetId -> store.widgetFiles(widgetId).forEach { it.delete() } }
    }

    suspend fun _getFileUri(target: FileTarget): Uri {
        return Uri.fromFile(store.exportFile(target, null))
    }

    /**
     * This will even scale the image to the given size.
     */
    suspend fun loadUriImage(uuid: FolderId, width: Int, height: Int): Bitmap? {
        return bitmapLoader.loadBitmap(Uri.fromFile(store.imageFile(uuid)), true, width, height)
    }

    suspend fun loadUri(uuid: FolderId): Bitmap? {
        return bitmapLoader.loadBitmap(Uri.fromFile(store.imageFile(uuid)), false)
    }

    /** The capture's image decoded for the capture engine; null when its file is missing. */
    suspend fun loadCaptureImage(uuid: FolderId): CaptureImage? =
        getFileAsync(uuid)?.let { withContext(Dispatchers.IO) { CaptureImage(it) } }

    suspend fun getFileAsync(uuid: FolderId): File? {
        return withContext(Dispatchers.IO) {
            // Returns null when the file is missing instead of a File that does not exist.
            store.imageFile(uuid).takeIf { it.exists() }
        }
    }

    /** Keeps the sheet of OCR request [id] for the debug info (read back by [fetch]). */
    suspend fun saveDebugSheet(id: ClientId, bytes: () -> ByteArray) = withContext(Dispatchers.IO) {
        store.ocrDebugImage(id).writeBytes(bytes())
    }

    suspend fun deleteFiles(uuid: NoteId) = withContext(Dispatchers.IO) {
        store.deleteFiles(uuid, ImageSize.FULL)
    }

    /**
     * Returns the bitmap which will be editable on the note.
     */
    @Throws(FileNotFoundException::class)
    suspend fun loadNoteEditDrawing(id: TagId): Bitmap {
        val fileInfo = store.noteEditDrawingFile(id)
        return bitmapLoader.loadBitmap(Uri.fromFile(fileInfo), true)
                ?: throw FileNotFoundException("There is no note edit drawing image with uuid $id")
    }

    @Throws(FileNotFoundException::class)
    suspend fun loadNoteEditImage(id: ResourceId): Bitmap {
        val fileInfo = store.noteEditImageFile(id)
        return bitmapLoader.loadBitmap(Uri.fromFile(fileInfo), true)
                ?: throw FileNotFoundException("There is no note edit image with uuid $id")
    }

    /** The note's picture at [imageSize] (the single-note widget), or null once the note is deleted. */
    suspend fun fetchNote(noteUuid: app.geo.SyncId, imageSize: ImageSize): Bitmap? =
        withContext(Dispatchers.IO) { database.noteDao.getContentUuid(noteUuid).executeAsOneOrNull() }?.let { loadBitmap(it, imageSize, false) }

    /**
     * Loads the image of a note in the given size. A missing scaled image is created in the background,
     * only once for concurrent requests of the same file.
     */
    suspend fun loadBitmap(uuid: NoteId, size: ImageSize, overwrite: Boolean): Bitmap? {
        val file = store.noteImageFile(uuid, size)
        // With overwrite set, a missing file yields null straight away instead of starting a
        // rebuild.
        if (overwrite && withContext(Dispatchers.IO) { !file.exists() }) {
            return null
        }
        val uri = Uri.fromFile(file)
        try {
            val bitmap = bitmapLoader.loadBitmap(uri)
            // A missing FULL image cannot be derived from anything, so it is returned as null;
            // only smaller sizes are rebuilt from FULL.
            if (bitmap != null || size == ImageSize.FULL) {
                return bitmap
            }
            // Concurrent callers asking for the same missing scaled file share one Deferred, so
            // the FULL image is decoded and scaled only once per uri at a time.
            return pendingLoads.computeIfAbsent(uri) {
                // The shared load runs in the repository scope, not the caller's, so one caller
                // being cancelled does not cancel the work other callers are awaiting.
                scope.async {
                    try {
                        // At most three scaled images are produced at once, because each one needs
                        // the full-size bitmap decoded in memory.
                        dispatcher.withPermit {
                            bitmapLoader.loadBitmap(Uri.fromFile(store.noteImageFile(uuid, ImageSize.FULL)), true, size.pixels, size.pixels)?.also { scaled ->
                                scaled.compressToFile(Bitmap.CompressFormat.JPEG, 90, file)
                                bitmapLoader.cacheBitmap(uri, scaled)
                            }
                        }
                    } finally {
                        // The entry is removed when the load ends, even on failure, so a later
                        // request starts a fresh attempt instead of reusing a failed or cancelled
                        // result.
                        pendingLoads.remove(uri)
                    }
                }
            }.await()
        } catch (e: CancellationException) {
            // A cancelled shared load only counts as missing image while this caller is still active.
            if (!coroutineContext.isActive) {
                throw e
            }
            return null
        }
    }

    fun pickSize(width: Int, height: Int) : ImageSize {
        val max = max(width, height)
        var result = ImageSize.FULL
        ImageSize.values().forEach { size ->
            val pixels = size.pixels
            // Picks the smallest size that still covers the longer side, falling back to FULL when
            // none does. Example: with sizes 64 and 256, a 100x40 request gives 256 and a 300x300
            // request gives FULL.
            if (max <= pixels && (result == ImageSize.FULL || pixels < result.pixels)) {
                result = size
            }
        }
        return result
    }

    /**
     * Saves the given bitmap as PNG and returns its uri.
     */
    suspend fun saveBitmapPng(target: FileTarget, bitmap: Bitmap): Uri {
        val file = store.exportFile(target, null)
        bitmap.compressToFile(Bitmap.CompressFormat.PNG, 100, file)
        return Uri.fromFile(file).also {
            // The saved bitmap is cached under its file uri, so the next load does not decode the
            // file again.
            bitmapLoader.cacheBitmap(it, bitmap)
        }
    }

    suspend fun saveBitmap(uuid: NoteId, bitmap: Bitmap) {
        val file = store.noteImageFile(uuid, ImageSize.FULL)
        fileManager.trackFile(file)
        bitmap.compressToFile(Bitmap.CompressFormat.JPEG, 90, file)
        Uri.fromFile(file).let { uri ->
            bitmapLoader.cacheBitmap(uri, bitmap)
        }
        // Scaled copies made from the old FULL image would be stale, so they are removed after the
        // new one is written.
        scheduleRemoval(uuid)
    }

    /**
     * Saves the given image as source image.
     */
    suspend fun saveAsPng(uuid: TagId, bitmap: Bitmap) {
        store.noteEditDrawingFile(uuid).let {
            fileManager.trackFile(it)
            bitmap.compressToFile(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /**
     * Saves the given image as source image.
     */
    suspend fun savePng(uuid: ResourceId, bitmap: Bitmap) {
        store.noteEditImageFile(uuid).let {
            fileManager.trackFile(it)
            bitmap.compressToFile(Bitmap.CompressFormat.PNG, 100, it)
            bitmapLoader.cacheBitmap(Uri.fromFile(it), bitmap)
        }
    }
}
