/*
 * Maps an option's kind to the format it dispatches to the fragment's share state. Kinds 0 to 8
 * pick TXT, POST_IT_ARCHIVE, Trello, Lucid, Miro, PDF, IMAGE, POWERPOINT and EXCEL. Any other
 * value, negative ones included, picks ZIP.
 */
package app.export3

import android.view.View
import app.board.export.ViewMode
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.export.ExportItemView

internal class ExportOptionClickListener(
    view: ExportItemView,
    private val fragment: ExportBoardFragment,
    private val kind: Int,
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (this.kind) {
            0 -> ExportBoardFragment.dispatchShareState(fragment, Other(ViewMode.TXT))
            1 -> ExportBoardFragment.dispatchShareState(fragment, Other(ViewMode.POST_IT_ARCHIVE))
            // Trello, Lucid and Miro use their own format objects instead of an Other that wraps a
            // view mode.
            2 -> ExportBoardFragment.dispatchShareState(fragment, TrelloExportFormat)
            3 -> ExportBoardFragment.dispatchShareState(fragment, LucidExportFormat)
            4 -> ExportBoardFragment.dispatchShareState(fragment, MiroExportFormat)
            5 -> ExportBoardFragment.dispatchShareState(fragment, Other(ViewMode.PDF))
            6 -> ExportBoardFragment.dispatchShareState(fragment, Other(ViewMode.IMAGE))
            7 -> ExportBoardFragment.dispatchShareState(fragment, Other(ViewMode.POWERPOINT))
            8 -> ExportBoardFragment.dispatchShareState(fragment, Other(ViewMode.EXCEL))
            else -> ExportBoardFragment.dispatchShareState(fragment, Other(ViewMode.ZIP))
        }
    }
}
