/*
 * Builds the captures screen state for one board. It reads the board uuid from saved-state
 * arguments and turns the board's capture, note and note-group queries into flows, then merges
 * them. The combined flow runs on Dispatchers.Default and is mapped, conflated and shared in
 * viewModelScope with a replay of one. Repeated equal values are dropped before collectors see
 * them.
 */
package com.quaranix.postit.feature.captures

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import boards.BoardContentCombiner
import boards.GetAllBoards
import combining.CombinedFlow
import contracts.CapturesArguments
import database.AppDatabaseImpl
import database.BoardCapturesQuery
import database.BoardNoteGroupsQuery
import database.BoardNotesQuery
import database.CaptureRowMapper
import database.NoteGroupRowMapper
import database.NoteRowMapper
import database.NoteRowMapperAdapter
import database.RowMapperAdapter
import flows.MappedFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import utils.asFlow

class CapturesViewModel(
    getAllBoards: GetAllBoards,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Built once at construction. The parcelable under the input key must be CapturesArguments, so
     * a missing or differently typed entry makes the cast throw.
     */
    val state = run {
        val boardUuid = (savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input")
                as CapturesArguments).boardUuid
        // All three query objects come from the database cast to AppDatabaseImpl, so getAllBoards
        // must hold that implementation.
        val appDatabase = getAllBoards.database as AppDatabaseImpl
        val captureQueries = appDatabase.captureQueries
        val captures = BoardCapturesQuery(
            captureQueries, boardUuid, RowMapperAdapter(CaptureRowMapper, captureQueries, 9), 4
        ).asFlow()
        val noteQueries = appDatabase.noteQueries
        val notes = BoardNotesQuery(
            noteQueries, boardUuid, NoteRowMapperAdapter(NoteRowMapper, noteQueries, 1), 1
        ).asFlow()
        val noteGroupQueries = appDatabase.noteGroupQueries
        val noteGroups = BoardNoteGroupsQuery(
            noteGroupQueries, boardUuid, RowMapperAdapter(NoteGroupRowMapper, 18, noteGroupQueries), 0
        ).asFlow()
        // The query flows go to CombinedFlow in capture, note, note-group order, and flowOn moves
        // that upstream work off the collector's dispatcher onto Dispatchers.Default.
        val combined = CombinedFlow(arrayOf<Flow<*>>(captures, notes, noteGroups), 8, BoardContentCombiner(4, null))
            .flowOn(Dispatchers.Default)
        // conflate lets a slow consumer skip stale combined values. WhileSubscribed stops the
        // upstream when the last subscriber leaves and replays the latest value to new ones.
        // Because distinctUntilChanged comes after sharing, each collector filters equal
        // consecutive values on its own.
        MappedFlow(combined, 6).conflate()
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)
            .distinctUntilChanged()
    }
}
