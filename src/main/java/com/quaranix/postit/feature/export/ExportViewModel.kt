/*
 * Holds the state for a board export. Arguments come from saved state as nullable ExportArguments,
 * and exportState is a cold flow built from ExportStateFlowBlock. ExportStartBlock is launched in
 * viewModelScope at construction, so it is cancelled with the view model.
 */
package com.quaranix.postit.feature.export

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import boards.BoardRepository
import contracts.ExportArguments
import exporting.ExportStartBlock
import exporting.ExportStateFlowBlock
import exporting.Exporter
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import recognition.NoteTextRecognizer
import settings.SettingsRepository

class ExportViewModel(
    savedStateHandle: SavedStateHandle,
    private val settingsRepository: SettingsRepository,
    private val boardRepository: BoardRepository,
    private val noteTextRecognizer: NoteTextRecognizer,
) : ViewModel() {

    /**
     * The nullable cast yields null for a missing entry instead of throwing.
     */
    private val arguments =
        savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as ExportArguments?
    private val events = Channel<Unit>(1)
    private var exportJob: Job? = null
    private var exporter: Exporter? = null

    /**
     * flow is cold, so ExportStateFlowBlock runs anew for each collector.
     */
    val exportState = flow(ExportStateFlowBlock(this, null))

    init {
        viewModelScope.launch(block = ExportStartBlock(this, null))
    }
}
