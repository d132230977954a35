package com.quaranix.postit.feature.lucid.export

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.EditOcrTextDialogFragment
import com.quaranix.postit.feature.lucid.databinding.FragmentLucidExportReviewNotesBinding
import app.export3.ExportItem
import app.export3.ReviewExportAdapter
import app.flow.LucidExportViewModel
import app.flow.LucidReviewNotesCallback
import app.flow.ReviewNotesBindingInflater
import app.fragment.contract.registerFragmentContract
import app.geo.SyncId
import app.navigation.ExportResult
import app.sync.ImageProcessor
import app.ui2.viewBinding
import kotlinx.coroutines.launch

/**
 * The review step of the Lucid export: the board's groups with their notes' recognised text, which
 * can be edited (EditOcrTextDialogFragment); Next goes on to the folder (or the sign-in first).
 */
class LucidReviewNotesFragment : Hilt_LucidReviewNotesFragment() {

    private val bindingProperty = viewBinding(ReviewNotesBindingInflater())
    private val binding: FragmentLucidExportReviewNotesBinding get() = bindingProperty.getValue(this, ::binding)

    /** Shares the parent export fragment's view model. */
    internal val viewModel: LucidExportViewModel by viewModels(ownerProducer = { requireParentFragment() })

    lateinit var imageProcessor: ImageProcessor

    internal lateinit var adapter: ReviewExportAdapter

    /** The notes whose text was edited in this step. */
    var ocrEditedSet: Set<SyncId> = emptySet()

    /** Edits a note's text; the edited text is stored by LucidReviewNotesCallback. */
    val ocrTextDialogListener = registerFragmentContract<ExportItem?>(
        this,
        "edit-ocr-text",
        { EditOcrTextDialogFragment },
        "edit-ocr-text",
        this::getChildFragmentManager,
    ) { result -> LucidReviewNotesCallback(this, 2)(result) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.inflateMenu(R.menu.menu_next)
        binding.toolbar.setOnMenuItemClickListener { item -> LucidReviewNotesCallback(this, 0)(item) as Boolean }
        binding.toolbar.setNavigationOnClickListener {
            (parentFragment as LucidExportFragment).handleLinkResult(ExportResult.CANCELED)
        }

        adapter = ReviewExportAdapter(
            requireContext(),
            viewCreatedScope,
            imageProcessor,
            getString(R.string.lucidExport_textNotesInformation_label),
        ) { note -> LucidReviewNotesCallback(this, 1)(note) }
        binding.list.adapter = adapter

        viewCreatedScope.launch {
            viewModel.latestBoardState.collect { review -> adapter.bindReview(review) }
        }
    }
}
