package navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import exporting.ExportedBoard

/** A view intent for the one board exported, or for the Miro dashboard when there were several. */
fun createExportedBoardsIntent(context: Context, boards: Collection<ExportedBoard>): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse(boards.singleOrNull()?.url ?: "https://miro.com/app/dashboard/"))
