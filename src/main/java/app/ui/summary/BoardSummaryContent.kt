package app.ui.summary

import androidx.core.view.isVisible
import app.notes2.MiroExportSummary
import app.sync.ImageProcessor
import app.sync.ImageRepository

/**
 * Shows a board's [summary] in an export screen's summary: its name, how many notes have text and how many have
 * none (in the [withTextLabel] and [withoutTextLabel] plurals; the latter hidden when there are none) and its thumbnail.
 */
suspend fun BoardSummaryBinding.showBoard(summary: MiroExportSummary, withTextCount: Long, withTextLabel: Int, withoutTextLabel: Int, imageProcessor: ImageProcessor) {
    val withoutTextCount = summary.noteCount - withTextCount
    name.text = summary.name
    notesWithText.text = root.resources.getQuantityString(withTextLabel, withTextCount.toInt(), withTextCount)
    notesWithoutText.text = root.resources.getQuantityString(withoutTextLabel, withoutTextCount.toInt(), withoutTextCount)
    notesWithoutText.isVisible = withoutTextCount > 0L
    thumbnail.setImageBitmap((imageProcessor as ImageRepository).loadThumbnail(summary.uuid, summary.thumbnailUuid))
}
