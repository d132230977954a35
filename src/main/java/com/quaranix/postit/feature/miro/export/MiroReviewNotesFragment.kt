/*
 * Shows the notes for review in a list under a toolbar, using an export view model that it shares
 * with its parent fragment. Toolbar menu clicks, adapter note clicks and edit-dialog results all
 * pass to ReviewNotesCallback, with the codes 0, 1 and 2. The list is filled from the view model's
 * state flow only after the adapter exists.
 */
package com.quaranix.postit.feature.miro.export

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.export3.ExportItem
import app.export3.ReviewExportAdapter
import app.fragment.contract.registerFragmentContract
import app.geo.SyncId
import app.miro.export.MiroExportViewModel
import app.miro.export.ReviewNotesBindingInflater
import app.miro.export.ReviewNotesCallback
import app.sync.ImageProcessor
import app.ui.list.ListToolbarBinding
import app.ui2.viewBinding
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.EditOcrTextDialogFragment
import kotlinx.coroutines.launch

/**
 * The review step of the Miro export: the board's groups with their notes' recognised text, which
 * can be edited (EditOcrTextDialogFragment); Next goes on to the team step.
 */
class MiroReviewNotesFragment : Hilt_MiroReviewNotesFragment() {
    /**
     * requireParentFragment throws unless this fragment is nested, so the view model's owner is
     * always the parent.
     */
    internal val viewModel: MiroExportViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val bindingProperty = viewBinding(ReviewNotesBindingInflater)
    private val binding: ListToolbarBinding get() = bindingProperty.getValue(this, ::binding)
    /**
     * Assigned in onViewCreated, so reading it earlier throws.
     */
    internal lateinit var adapter: ReviewExportAdapter

    /**
     * Must be set before onViewCreated, because building the adapter reads it.
     */
    lateinit var imageProcessor: ImageProcessor

    /** The notes whose text was edited in this step. */
    var editedNoteIds: Set<SyncId> = emptySet()

    /** Edits a note's text; the edited text is stored by ReviewNotesCallback. */
    val noteEditLauncher = registerFragmentContract<ExportItem?>(
        this,
        "edit-ocr-text",
        { EditOcrTextDialogFragment },
        "edit-ocr-text",
        this::getChildFragmentManager,
    ) { result -> ReviewNotesCallback(this, 2)(result) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.inflateMenu(R.menu.menu_next)
        // The listener must report whether the click was handled, so the callback's result is cast
        // to Boolean.
        binding.toolbar.setOnMenuItemClickListener { item -> ReviewNotesCallback(this, 0)(item) as Boolean }
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_24dp)
        // Routing through the back dispatcher lets any registered back callbacks run.
        binding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }

        adapter = ReviewExportAdapter(
            requireContext(),
            viewCreatedScope,
            imageProcessor,
            getString(R.string.miroExport_textNotesInformation_label),
        ) { note -> ReviewNotesCallback(this, 1)(note) }
        binding.list.adapter = adapter

        viewCreatedScope.launch {
            // Each emission rebinds the whole review, and collection ends when viewCreatedScope is
            // cancelled.
            viewModel.debugStateFlow.collect { review -> adapter.bindReview(review) }
        }
    }
}
