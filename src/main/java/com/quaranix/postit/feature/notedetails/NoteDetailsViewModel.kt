package com.quaranix.postit.feature.notedetails

import app.analytics.AnalyticsTracker as Analytics
import analytics.WidgetAction

import android.graphics.Bitmap
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import core.BuildConfig
import app.content.UuidFileResolver as FileManager

import app.sync.NoteRepository as BoardRepository
import app.sync.ImageRepository
import app.sync.observeNote

import app.geo.SyncId
import com.melsanor.apputils.appcompat.ui.savedStateProperty
import app.navigation.InitiatedFrom
import app.navigation.VideoData as NoteDetailsInput
import app.navigation.ShowBoardDestination as SourcedNoteDetailsInput

import java.io.FileNotFoundException

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.Instant
import kotlinx.coroutines.plus

import app.geo.NoteId as ImageUuid

import com.quaranix.postit.persistence.settings.SettingsRepository

import app.notes.OcrService as NoteTextRecognizer

import widget.Widgets

class NoteDetailsViewModel(
    savedStateHandle: SavedStateHandle,
    private val boardRepository: BoardRepository,
    private val imageRepository: ImageRepository,
    private val analytics: Analytics,
    widgets: Widgets,
    private val settingsRepository: SettingsRepository,
    private val fileManager: FileManager,
    private val noteTextRecognizer: NoteTextRecognizer
) : ViewModel() {

    /**
     * The routing input is read once at construction and cast without a check, so a missing or
     * differently typed entry throws here.
     */
    private val routingInput =
            savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as NoteDetailsInput
    private val noteId = routingInput.selectedNoteUuid

    /**
     * Kept in the saved state so that at most one widget action is logged even after the process
     * is recreated.
     */
    private var hasLoggedWidgetAction: Boolean by savedStateHandle.savedStateProperty { false }

    private var initResult = true
    /**
     * Starts at construction; initResult stays true until the first emitted note is seen, and is
     * false when that note is null.
     */
    private val job = viewModelScope.launch {
        initResult = boardRepository.observeNote(noteId).first() != null
    }

    /**
     * Release builds still count as debug when the developer options widget setting is enabled.
     */
    private val debugBuild: Boolean = !BuildConfig.RELEASE || widgets.developerOptions.isEnabled()

    private val noteFlow = combine(boardRepository.observeNote(noteId).filterNotNull(), noteTextRecognizer.state) { note, text ->
        note to text
    }.map { (note, text) ->
        // Scanned text is only kept in debug builds
        note to text.takeIf { debugBuild }
    }.buffer(-1).shareIn(viewModelScope + Dispatchers.Default, SharingStarted.Eagerly, 1)

    /**
     * Capacity of one lets a single action wait without a collector; stateFlow drains this
     * channel, so each action reaches only one collector.
     */
    val actions = Channel<Any>(1)

    val stateFlow = flow {
        emitAll(actions)
    }

    fun logWidgetAction(action: WidgetAction) {
        // Only sourced inputs carry a source, so other inputs never log widget actions.
        if (routingInput !is SourcedNoteDetailsInput) return
        val source = routingInput.initiatedFrom
        // The details were opened from a widget
        if (source == InitiatedFrom.WIDGET && !hasLoggedWidgetAction) {
            hasLoggedWidgetAction = true
            run {
                analytics.logEvent("NoteDetails-WidgetAction", "action" to when (action) {
                    WidgetAction.NAVIGATE_UP -> "navigate-up"
                    WidgetAction.NAVIGATE_BACK -> "navigate-back"
                    WidgetAction.EXPORT -> "export"
                    WidgetAction.UNFAVORITE -> "unfavorite"
                    WidgetAction.DELETE -> "delete"
                    WidgetAction.MOVE_TO_BOARD -> "show-in-board"
                    WidgetAction.EDIT_NOTE -> "edit-note"
                    WidgetAction.EDIT_TEXT -> "edit-text"
                    WidgetAction.SCROLL -> "scroll"
                    WidgetAction.CLOSE_APP -> "close-app"
                })
            }
        }
    }

    /**
     * A null bitmap from the repository is turned into FileNotFoundException, so callers handle
     * one failure type.
     */
    @Throws(FileNotFoundException::class)
    suspend fun loadBitmap(imageUuid: ImageUuid, deviceWidth: Int, deviceHeight: Int): Bitmap {
        val size = imageRepository.pickSize(deviceWidth, deviceHeight)
        return imageRepository.loadBitmap(imageUuid, size, false)
                ?: throw FileNotFoundException("No bitmap for UUID $imageUuid")
    }

    suspend fun loadSetting(): Any {
        return settingsRepository.awaitCurrent()
    }

    /**
     * Marks the note a favourite, or no longer one, as its stored state says.
     */
    fun toggleFavorite(noteUuid: SyncId) {
        viewModelScope.launch {
            val note = boardRepository.observeNote(noteUuid).first() ?: return@launch
            val favorite = note.favoriteTimestamp == null
            if (!favorite) {
                logWidgetAction(WidgetAction.UNFAVORITE)
            }
            // NoteFlagUpdateAction's favourite mode (the note's favourite time) while that task is out.
            withContext(Dispatchers.IO) {
                boardRepository.database.noteDao.toggleFavorite(if (favorite) Instant.now() else null, noteUuid)
            }
        }
    }

    /**
     * Suspends until the first note lookup finishes, so the result reflects whether the note
     * existed when the screen opened.
     */
    suspend fun awaitInitResult(): Boolean {
        job.join()
        return initResult
    }
}
