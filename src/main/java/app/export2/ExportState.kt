package app.export2

/**
 * State of an export run by an export service: idle or loading (ExportIdleState), progress
 * (Progress), done (ExportComplete) or failed (ExportFailed).
 */
abstract class ExportState
