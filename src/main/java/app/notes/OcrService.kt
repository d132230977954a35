package app.notes

import android.content.Context
import android.os.PowerManager
import androidx.core.content.ContextCompat
import com.quaranix.postit.azurebackend.model.OcrSymbol
import com.quaranix.postit.persistence.settings.SettingsRepository
import concurrent.launchRequestQueue
import app.shape.centerX
import app.shape.centerY
import ea.UuidFactory
import javax.inject.Provider
import app.analytics.AnalyticsTracker as Analytics
import info.AppInfo
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import app.sync.BoardSynchronizerRepositoryImpl as BoardSynchronizerRepository
import app.geo.SyncId as NoteUuid
import app.geo.ClientId as OcrRunId
import app.network2.NetworkProvider as Networking
import app.sync.BoardRepository
import app.sync.ImageRepository
import app.renderer.OcrClient
import app.persistence.Database
import app.ocr.CodedError
import app.ocr.Failure
import app.ocr.Success
import app.content.OcrErrorType as OcrStatus
import app.content.PendingOcrResult
import app.content.ErrorReporter
import app.content.BoardsAccess
import app.content.CapturesAccess
import app.content.NotesAccess
import app.content.ParcelableUpdateResult
import app.geo.FolderId
import app.geo.ItemId

class OcrService(
    context: Context,
    val applicationScope: CoroutineScope,
    val spriteSheetGenerator: Provider<SpriteSheetBuilder>,
    private val ocrClient: OcrClient,
    appInfo: AppInfo,
    private val database: Database,
    private val boardRepository: BoardRepository,
    private val imageRepository: ImageRepository,
    private val settingsRepository: SettingsRepository,
    private val analytics: Analytics,
    private val networking: Networking,
    private val boardSynchronizerRepository: BoardSynchronizerRepository,
) {
    /** The client named in each OCR request record. */
    private val clientName = "Android ${appInfo.versionName} (${appInfo.versionCode})"

    private val wakeLock =
        ContextCompat.getSystemService(context, PowerManager::class.java)!!
            .newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                context.packageName + ":ocr",
            )
            .apply {
                // Reference counting makes every acquire need its own release before the lock is
                // actually freed.
                setReferenceCounted(true)
            }

    /**
     * Notes currently being processed; only accessed while holding [mutex].
     */
    private val activeJobs = mutableMapOf<NoteUuid, Any>()
    private val mutex = Mutex()

    /**
     * Snapshot of the keys of [activeJobs], refreshed after every change.
     */
    private val activeState = MutableStateFlow(emptySet<NoteUuid>())

    /** The notes being recognised now. */
    val state: StateFlow<Set<NoteUuid>>
        get() = activeState

    /**
     * Unbounded queue of OCR requests, handled on the default dispatcher in [applicationScope].
     */
    private val requests = launchRequestQueue(
        Int.MAX_VALUE,
        { request: PendingOcrResult ->
            if (ensureOcrApproved()) {
                // Unapproved requests are never completed, so a caller awaiting the result keeps
                // waiting.
                // The notes count as being recognised, and the device stays awake, while the run lasts.
                runTracked { jobs -> request.batch.uuids.forEach { jobs[it] = request } }
                wakeLock.acquire()
                try {
                    request.complete(runOcr(request.batch, request.storage))
                } finally {
                    wakeLock.release()
                    runTracked { jobs -> request.batch.uuids.forEach { jobs.remove(it) } }
                }
            }
        },
        Dispatchers.Default,
        applicationScope,
    )

    /**
     * Ensures that OCR is approved before continuing.
     */
    private suspend fun ensureOcrApproved(): Boolean {
        // An unapproved request is reported as a non-fatal error rather than thrown, so the queue
        // keeps handling later requests.
        if (!settingsRepository.awaitCurrent().isOcrApproved) {
            ErrorReporter.report(AssertionError("OCR is not approved, user approval must be granted before OCR can be performed."))
            return false
        }

        return true
    }

    /**
     * The snapshot is published in finally so observers see the current keys even when the action
     * throws.
     */
    private suspend fun <T> runTracked(anAction: (MutableMap<NoteUuid, Any>) -> T): T =
        mutex.withLock {
            try {
                anAction(activeJobs)
            } finally {
                // A copy of the keys is published because the live key set would change under
                // collectors.
                activeState.value = activeJobs.keys.toSet()
            }
        }

    /**
     * Runs OCR on the images selected by [aBatch], one sprite sheet at a time, until no records are left.
     * Stops at the first failed request and reports why.
     */
    private suspend fun runOcr(aBatch: OcrBatch, storage: SpriteSheetBuilder): OcrStatus {
        // Only records matching the ids and the force and retry flags are processed; an empty
        // selection counts as success without any request.
        var batch = database.noteDao.selectAllImagesByIds(aBatch.uuids, aBatch.force, aBatch.retryOcr).executeAsList()

        if (batch.isEmpty()) {
            return OcrStatus.SUCCESS
        }

        while (batch.isNotEmpty()) {
            val requestId = OcrRunId(UuidFactory.newUuid())

            // The provider packs as many of the records as fit into one sheet
            val requestArguments = storage.buildSpriteSheet(batch) ?: return OcrStatus.SUCCESS
            val remaining = requestArguments.remainingNotes

            // The run id doubles as the request identifier, so a debug sheet saved below can be
            // matched to its request.
            val results = ocrClient.recognize(requestId.raw.toString(), requestArguments.image.readBytes())

            when (results) {
                is Success -> {
                    val startedAt = Instant.now()

                    val ocrResult = buildOcrResults(requestArguments, results.value as List<OcrSymbol>)

                    analytics.trackOcrComplete(
                        requestArguments.notes.size,
                        ocrResult.count { it.text.isNotEmpty() },
                        aBatch.retryOcr,
                    )

                    // The sheet image is read a second time only when debug settings are present.
                    if (settingsRepository.awaitCurrent().debug != null) {
                        imageRepository.saveDebugSheet(requestId) { requestArguments.image.readBytes() }
                    }

                    // Notes are collected inside the transaction and synced only after it
                    // finishes, so sync never sees uncommitted results.
                    var updatedNotes: Set<NoteUuid> = emptySet()
                    database.transaction {
                        updatedNotes = saveOcrResults(requestArguments, requestId, startedAt, ocrResult, aBatch)
                    }
                    boardSynchronizerRepository.requestSync()
                }
                is Failure -> {
                    // -1 stands in for the status code, which a network failure does not have.
                    analytics.trackOcrFailed("network: ${results.cause.message}", requestArguments.notes.size, -1)

                    // A network failure while a connection is reported is classed as a
                    // service-side network error rather than no internet.
                    return when {
                        networking.isOnline -> OcrStatus.NETWORK_ERROR

                        else -> OcrStatus.NO_INTERNET
                    }
                }
                is CodedError -> {
                    analytics.trackOcrFailed(results.message, requestArguments.notes.size, results.code)

                    return OcrStatus.SERVICE_ERROR
                }
            }

            // Records that did not fit this sheet become the next batch, so each loop iteration
            // sends exactly one sheet.
            batch = remaining
        }

        return OcrStatus.SUCCESS
    }

    /**
     * Assigns each recognized symbol to the note whose cell contains it and builds the text,
     * locale and average confidence for every cell of [originalRequest].
     */
    internal suspend fun buildOcrResults(originalRequest: NoteImageBatch, ocrResponses: List<OcrSymbol>): List<OcrNoteResult> {
        val settings = settingsRepository.awaitCurrent()
        val preserveOcrLineBreaks = settings.preserveOcrLineBreaks
        val preserveOcrCase = settings.preserveOcrCase

        val assemblies = LinkedHashMap<NoteUuid, TextFormatter>()

        for (symbol in ocrResponses) {
            val x = symbol.boundingBox.centerX()
            val y = symbol.boundingBox.centerY()
            val cells = originalRequest.notes
            // With a single cell every symbol belongs to that note, even one whose centre falls
            // outside the cell bounds; with several cells a symbol outside all of them is dropped.
            val note = if (cells.size == 1) {
                cells.single().note
            } else {
                cells.firstOrNull { it.contains(x, y) }?.note
            } ?: continue

            val assembly = assemblies.getOrPut(note.uuid) { TextFormatter() }

            // The first symbol decides the locale; mixed languages leave it unset
            if (assembly.words.isEmpty()) {
                assembly.locale = symbol.languageCode
            } else if (symbol.languageCode != assembly.locale) {
                assembly.locale = null
            }
            assembly.lines.add(symbol.confidence)
            assembly.words.add(symbol)
        }

        for (assembly in assemblies.values) {
            val symbols = assembly.words
            // The first symbol is compared with itself on the first pass, which only sets its
            // formattedText before the next symbol overwrites it; every assembly here holds at
            // least one symbol, so first() cannot throw.
            var previous = symbols.first()

            for (symbol in symbols) {
                // A symbol starting below the middle of the previous one begins a new line
                val halfHeight = (previous.boundingBox.bottomLeft.y - previous.boundingBox.topLeft.y) / 2f
                // A symbol counts as a new line when its top lies no more than half the previous
                // symbol's height above the previous bottom, e.g. previous box y 100..140 gives
                // halfHeight 20, so a top at 125 or lower breaks the line while a top at 110 keeps
                // the same line.
                if (symbol.boundingBox.topLeft.y - previous.boundingBox.bottomLeft.y >= -halfHeight) {
                    previous.formattedText = previous.text + "\n"
                } else {
                    previous.formattedText = previous.text + " "
                }
                symbol.formattedText = symbol.text
                previous = symbol
            }

            for (symbol in symbols) {
                assembly.buffer.append(symbol.formattedText)
            }
        }

        fun appendTrimmedLine(builder: StringBuilder, line: String) {
            if (builder.isNotEmpty()) {
                builder.append(if (preserveOcrLineBreaks) "\n" else " ")
            }
            builder.append(TextFormatter.WHITESPACE_PATTERN.replace(line.trim(), " "))
        }

        // Results follow the order of the sheet's cells, and a cell with no recognized symbols
        // still yields a result with empty text and null locale and confidence.
        return originalRequest.notes.map { cell ->
            val note = cell.note
            val assembly = assemblies[note.uuid]

            val text = assembly?.let {
                // Lowercasing and uppercasing use the detected locale so language-specific case
                // rules apply; mixed or unknown languages fall back to the device locale, while
                // the result still reports the null locale.
                val locale = assembly.locale ?: Locale.getDefault()
                val source = assembly.buffer

                val lines = StringBuilder(source.length)
                var lineStart = 0
                for (index in source.indices) {
                    if (source[index] == '\n') {
                        appendTrimmedLine(lines, source.substring(lineStart, index))
                        lineStart = index + 1
                    }
                }
                appendTrimmedLine(lines, source.substring(lineStart))

                var formatted: CharSequence = lines
                if (!preserveOcrCase) {
                    // Everything is lowercased first, then each match of sentenceStart is
                    // uppercased again.
                    formatted = TextFormatter.SENTENCE_START_PATTERN.replace(formatted.toString().lowercase(locale)) {
                        it.value.uppercase(locale)
                    }
                }

                // Whitespace before matched punctuation is removed by trimming the match, and
                // three dots become a single ellipsis character.
                TextFormatter.SPACE_BEFORE_PUNCT_PATTERN.replace(formatted) { it.value.trim() }
                    .replace("...", "\u2026")
                    .trim()
            } ?: ""

            OcrNoteResult(note, text, assembly?.locale, assembly?.lines?.average()?.toFloat())
        }
    }

    /**
     * Records the request and each note's recognised text, counting the run; answers the notes
     * that were updated.
     */
    private fun saveOcrResults(sheet: NoteImageBatch, requestId: OcrRunId, startedAt: Instant, results: List<OcrNoteResult>, batch: OcrBatch): Set<NoteUuid> {
        database.noteQueries.insertOcrRequest(requestId, startedAt, OCR_SERVICE, clientName)
        for (result in results) {
            val note = result.note
            database.noteQueries.insertNoteOcrInfo(note.uuid, requestId, note.contentUuid, result.text, result.locale, result.confidence, (note.ocrRunsCnt ?: 0) + 1)
        }
        return sheet.notes.mapTo(LinkedHashSet()) { it.note.uuid }
    }

    /**
     * Recognises the text of [notes] in the background (the notes the editor left pending).
     */
    fun recognizeText(notes: Set<NoteUuid>) {
        applicationScope.launch { persistResult(PendingOcrResult(OcrBatch(notes, force = false, retryOcr = false), spriteSheetGenerator.get())) }
    }

    /**
     * Runs OCR on the notes of [batch] and answers how it ended.
     */
    suspend fun recognize(batch: OcrBatch): OcrStatus {
        val request = PendingOcrResult(batch, spriteSheetGenerator.get())
        persistResult(request)
        return request.await()
    }

    /**
     * Recognises the notes that [access] names (the notes, or every note of the boards or captures),
     * as the OCR onboarding queues them once OCR is turned on.
     */
    suspend fun enqueueRecognitionWork(access: ParcelableUpdateResult) {
        val noteDao = database.noteDao
        val notes = when (access) {
            is NotesAccess -> access.uuids.map { NoteUuid(it.uuid) }
            is BoardsAccess -> access.uuids.flatMap { noteDao.selectDatesByBoard(ItemId(it.uuid)) { uuid, _ -> uuid }.executeAsList() }
            is CapturesAccess -> access.uuids.flatMap { noteDao.selectUuidsByCapture(FolderId(it.uuid)).executeAsList() }
            else -> return
        }
        if (notes.isEmpty()) return
        persistResult(PendingOcrResult(OcrBatch(notes, force = access is NotesAccess && access.force, retryOcr = false), spriteSheetGenerator.get()))
    }

    /**
     * Whether OCR is approved and some notes of [access]'s boards were never recognised, so that an
     * export can offer to recognise them first.
     */
    suspend fun hasUnrecognizedNotes(access: BoardsAccess): Boolean = withContext(Dispatchers.IO) {
        if (!settingsRepository.awaitCurrent().isOcrApproved) return@withContext false
        val notes = notesOf(access)
        notes.isNotEmpty() && database.noteDao.selectAllImagesByIds(notes, false, false).executeAsList().isNotEmpty()
    }

    /**
     * Recognises the notes of [access]'s boards that have no text yet (before an export) and answers
     * how it ended: SUCCESS when every run went through or nothing was left to recognise.
     */
    suspend fun checkOcrErrors(access: BoardsAccess): OcrStatus {
        val notes = notesOf(access)
        if (notes.isEmpty()) return OcrStatus.SUCCESS
        return recognize(OcrBatch(notes, force = false, retryOcr = false))
    }

    /** The notes of [access]'s boards. */
    private fun notesOf(access: BoardsAccess) =
        access.uuids.flatMap { database.noteDao.selectDatesByBoard(ItemId(it.uuid)) { uuid, _ -> uuid }.executeAsList() }

    /**
     * Queues [ocrResult] for processing.
     */
    suspend fun persistResult(ocrResult: PendingOcrResult) = withContext(Dispatchers.Default) {
        requests.send(ocrResult)
    }

    private companion object {
        const val OCR_SERVICE = "cloud-ocr"
    }
}
