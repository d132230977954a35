package app.sync

/**
 * Sync state of one board as the board screen shows it: nothing, syncing, the last sync time or an
 * error (app.board4 LoadState, LastSyncedState, ErrorState).
 */
abstract class BoardSyncState
