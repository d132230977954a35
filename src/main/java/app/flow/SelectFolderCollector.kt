/*
 * Each emitted value is cast to the type its typeId selects and handed to the fragment. States are
 * rendered at once, and selection info starts a coroutine in the fragment's started scope.
 * Summaries fill the summary views or, when null, tell the parent export fragment the export is
 * complete. A typeId that does not match the collected flow fails on the cast.
 */
package app.flow

import app.board.ExportSummary
import app.export2.SelectionEventLambda
import app.navigation.ExportResult
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidSelectFolderFragment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Collects export states (0), selection events (1) or board summaries (any other [typeId]) for [fragment]. */
class SelectFolderCollector(private val fragment: LucidSelectFolderFragment, private val typeId: Int) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {

        val stateChange = typeId
        when (stateChange) {
            0 -> {
                fragment.renderState(fragment.binding, value as ExportState)
                return
            }

            1 -> {
                val selectionState = value as ResolutionInfo
                // launch returns at once, so emit does not wait for the selection handling to
                // finish.
                fragment.startedScope.launch(
                    block = SelectionEventLambda(
                        selectionState,
                        fragment,
                        null,
                        6
                    )
                )
                return
            }

            else -> {}
        }

        // Any typeId other than 0 or 1 reaches here; null is allowed because the cast is to a
        // nullable type.
        updateSummary(value as ExportSummary?)
    }

    private suspend fun updateSummary(summary: ExportSummary?) {
        if (summary == null) {
            (fragment.parentFragment as LucidExportFragment).updateChildFragment(ExportResult.COMPLETE)
            return
        }
        val summaryBinding = fragment.binding.summaryBinding
        with(summaryBinding) {
            name.text = summary.name
            val notesWithTextCount = summary.notesWithTextCount
            // The Long count is narrowed to Int only to pick the plural form and is passed
            // unchanged as the format argument.
            val notesWithTextLabel = fragment.resources.getQuantityString(
                R.plurals.lucidExport_notesWithText_label,
                notesWithTextCount.toInt(),
                notesWithTextCount
            )
            notesWithText.text = notesWithTextLabel
            val notesWithoutTextCount = summary.notesWithoutTextCount
            val notesWithoutTextLabel = fragment.resources.getQuantityString(
                R.plurals.lucidExport_notesWithoutText_label,
                notesWithoutTextCount.toInt(), notesWithoutTextCount
            )
            notesWithoutText.text = notesWithoutTextLabel
            // 0 and 8 are View.VISIBLE and View.GONE, so the without-text line is hidden when the
            // count is zero.
            notesWithoutText.visibility = if (notesWithoutTextCount > 0L) {
                0
            } else {
                8
            }
            val thumbnailView = fragment.binding.summaryBinding.thumbnail
            thumbnailView.setImageBitmap(
                fragment.imageRepository.awaitBitmap(summary.thumbnailUuid)
            )
            return
        }
    }
}
