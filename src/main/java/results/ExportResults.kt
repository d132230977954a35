package results

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens what a Trello export made. */
object ExportResults {
    /** A view intent for the one board exported, or for the member's boards when there were several. */
    fun open(context: Context, boardIds: Collection<String>): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(if (boardIds.size == 1) "https://trello.com/b/${boardIds.single()}" else "https://trello.com/"))
}
