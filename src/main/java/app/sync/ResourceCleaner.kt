/*
 * Deletes stored image files that no database row or setting still refers to, and schedules that
 * cleanup through WorkManager. cleanup hands three directory sweeps and the file manager's own
 * cleanup to boardRepository.defer, each under a label, and adds up their results. Each sweep
 * first gathers the UUIDs that are still referenced. deleteUnusedFiles then removes every file in
 * the directory whose name lacks one of them. When the app becomes inactive, onInactive enqueues a
 * unique ResourceCleanerWorker job.
 */
package app.sync

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.content.ActiveStateListener
import app.db.executeAsSet
import app.db.executeInto
import app.db.forEachRow
import app.content.ErrorReporter
import app.files.FileCleanupTarget
import app.content.TempFileManager as FileManager
import app.image.ImageFileProvider
import timber.log.Timber
import app.geo.FolderId as ImageId
import app.persistence.Database
import app.imaging.ImageStore as ImageFileStore
import app.inject.Provided
import app.inject.getValue
import com.quaranix.postit.persistence.ResourceCleanerWorker
import com.quaranix.postit.persistence.settings.SettingsRepository
import java.io.File
import java.util.LinkedHashSet
import java.util.UUID
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.plus

class ResourceCleaner (
	applicationScope: CoroutineScope,
	private val settingsRepository: SettingsRepository,
	private val database: Database,
	private val imageRepository: ImageRepository,
	private val fileManager: FileManager,
	val boardRepository: BoardRepository,
	private val imageStore: ImageFileStore,
	workManager: Provided<WorkManager>,
) : ImageFileProvider, ActiveStateListener, FileCleanupTarget {
	private val scope = applicationScope + Dispatchers.IO + CoroutineName("ResourceCleaner")

	private val workManager: WorkManager by workManager

	/**
	 * With empty constraints, WorkManager may run the job under any device condition.
	 */
	private val constraints = Constraints.Builder().build()

	override fun onInactive() {
		scheduleWork()
	}

	override suspend fun getImageFile(id: ImageId): File = imageStore.imageFile(id)

	// Deletes every file in the directory whose name carries none of the given UUIDs
	private fun deleteUnusedFiles(baseDirectory: File, usedUuids: Set<UUID>): Int {
		var count = 0
		// listFiles returns null for a missing or unreadable directory; then nothing is deleted
		// and the count stays 0.
		baseDirectory.listFiles()?.forEach { file ->
			try {
				// A name with no uuid in it throws IllegalArgumentException, which is caught
				// below, so the file is reported and kept. A capture-<uuid>.jpg file is removed
				// only when its uuid is absent from usedUuids.
				val fileNameStartUuid = file.name.tryShortUuid()
				if (!usedUuids.contains(fileNameStartUuid)) {
					Timber.i("Removing file $file")
					fileManager.deleteTempFile(file)
					++count
				}
			} catch (e: IllegalArgumentException) {
				ErrorReporter.report(IllegalArgumentException("Unknown file $file", e))
			}
		}
		return count
	}

	private suspend fun countUnusedNotes(): Int {
		// Note images and drawings share one set of used UUIDs and one directory, so a UUID
		// referenced from either kind of note keeps its files.
		val usedUuids = LinkedHashSet<UUID>()
		// Both queries add into the same set, so a uuid found by both is stored once.
		database.noteQueries.selectAllContentUuids().executeInto(usedUuids)
		database.groupDao.selectAllContentUuids().executeInto(usedUuids)
		// Either column may be null, and null entries are skipped rather than added.
		database.noteQueries.selectAllNoteEditInfoUuids().forEachRow { row ->
			row.drawingImageUuid?.let { usedUuids.add(it) }
			row.imageUuid?.let { usedUuids.add(it) }
		}
		database.noteQueries.selectAllGroupTitleNoteEditInfoUuids().forEachRow { row ->
			row.drawingImageUuid?.let { usedUuids.add(it) }
			row.imageUuid?.let { usedUuids.add(it) }
		}
		return deleteUnusedFiles(imageStore.noteImageDirectory(), usedUuids)
	}

	private suspend fun countUnusedCaptures(): Int {
		// The current capture image named in settings is added as well, so its file is kept even
		// when no capture row lists it.
		val usedUuids = database.captureQueries.selectUuids().executeInto(LinkedHashSet())
		settingsRepository.awaitCurrent().currentCaptureImageUuid?.raw?.let { usedUuids.add(it) }
		return deleteUnusedFiles(imageStore.captureDirectory(), usedUuids)
	}

	// A board's thumbnail is rendered into a file named by the board's uuid.
	private suspend fun countUnusedBoardThumbnails(): Int = deleteUnusedFiles(
		imageStore.boardThumbnailDirectory(),
		database.boardQueries.selectAllUuids().executeAsSet()
	)

	/**
	 * The four steps run in order, and the returned total adds the results of all of them.
	 */
	override suspend fun cleanup() =
		boardRepository.defer("cleanupNotes", ::countUnusedNotes) +
		boardRepository.defer("cleanupCaptures", ::countUnusedCaptures) +
		boardRepository.defer("cleanupBoardThumbnails", ::countUnusedBoardThumbnails) +
		boardRepository.defer("fileManager.cleanup", fileManager::cleanup)

	fun scheduleWork() {
		val workManager = this.workManager
		val task =
			OneTimeWorkRequestBuilder<ResourceCleanerWorker>().apply {
				setConstraints(constraints)
			}.build()

		// REPLACE cancels any pending job named resource-cleaner before enqueuing this one, so
		// repeated calls leave at most one queued request.
		workManager.enqueueUniqueWork("resource-cleaner", ExistingWorkPolicy.REPLACE, task)
	}
}

/** The uuid that a stored image's file name carries (note-<uuid>-enhanced.jpg, capture-<uuid>.jpg, ...). */
private fun String.tryShortUuid(): UUID =
	UUID.fromString(Regex("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}").find(this)?.value ?: throw IllegalArgumentException(this))
