package com.quaranix.postit.feature.notedetails

import analytics.Analytics
import analytics.WidgetAction

import android.graphics.Bitmap
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import core.BuildConfig
import core.FileManager
import core.logEvent

import data.BoardRepository
import data.ImageRepository

import hi.k_2

import java.io.FileNotFoundException

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import l7.j_2

import model.ImageUuid

import nm.o0_2

import preferences.SettingsRepository

import qm.q1_2

import recognition.NoteTextRecognizer

import routing.NoteDetailsInput
import routing.SourcedNoteDetailsInput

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
    private val noteId = routingInput.noteId

    /**
     * Kept in the saved state so that at most one widget action is logged even after the process
     * is recreated.
     */
    private var hasLoggedWidgetAction: Boolean by k_2.m1(savedStateHandle) { false }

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

    private val noteFlow = j_2.L(
            j_2.X(
                    j_2.e(
                            j_2.L(
                                    combine(boardRepository.observeNote(noteId).filterNotNull(), noteTextRecognizer.recognizedText) { note, text ->
                                        note to text
                                    }
                            ) { (note, text) ->
                                // Scanned text is only kept in debug builds
                                note to text.takeIf { debugBuild }
                            },
                            -1
                    ),
                    viewModelScope + o0_2.a,
                    q1_2.a,
                    1
            )
    ) { it }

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
        val source = routingInput.source
        // Source 3: the details were opened from a widget
        if (source == 3 && !hasLoggedWidgetAction) {
            hasLoggedWidgetAction = true
            analytics.track { tracker ->
                tracker.logEvent("NoteDetails-WidgetAction", "action" to when (action) {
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
        val size = imageRepository.imageSize(deviceWidth, deviceHeight)
        return imageRepository.loadBitmap(imageUuid, size, false)
                ?: throw FileNotFoundException("No bitmap for UUID $imageUuid")
    }

    suspend fun loadSetting(): Any {
        return settingsRepository.currentSettings().value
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
