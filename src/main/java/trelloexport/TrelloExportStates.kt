package trelloexport

import app.content.ParcelableUuid2
import app.export2.ExportState

/** Why a Trello export failed, as TrelloExportService tells it from the error it caught. */
enum class TrelloExportState {
    RATE_LIMITED,
    INVALID_TOKEN,
    NO_NETWORK,
    UNKNOWN,
}

/** The export finished: each local board with the id of the Trello board it became. */
data class TrelloExportSuccess(val boardIds: Map<ParcelableUuid2, String>) : ExportState()

/** The export failed for the given reason. */
data class TrelloExportFailure(val reason: TrelloExportState) : ExportState()

/** The export was cancelled from its notification. */
object TrelloExportCancelled : ExportState()
