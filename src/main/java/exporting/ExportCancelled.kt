package exporting

import app.export2.ExportState

/** End state of an export run that was cancelled (the notification's cancel action). */
object ExportCancelled : ExportState()
