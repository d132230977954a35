package app.sync.boards

import app.notes2.SyncedFileInfo

/**
 * What a board's export for the cloud sync wrote: every file of the board with its hash (sent or
 * left out as unchanged), and whether any file was added or changed.
 */
data class ExportResult(val fileInfos: List<SyncedFileInfo>, val changed: Boolean)
