package com.quaranix.postit.feature.lucid.export

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.melsanor.apputils.recyclerview.DividerItemDecoration
import com.google.android.gms.internal.measurement.h4_2
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.EditOcrTextDialogFragment
import concurrent.setUpFragmentView
import app.shape.getThemeColor
import app.ui.FragmentLucidExportReviewNotesBinding
import app.flow.LucidExportViewModel
import hn.setupMenu
import java.util.UUID
import javax.inject.Inject
import o7.collectWhenStarted
import app.sync.ImageProcessor
import app.callback.DrawableLoader
import app.export3.ReviewNoteListAdapter
import app.content.ParcelableUuid2

class LucidReviewNotesFragment : Hilt_LucidReviewNotesFragment() {

    private val binding by bindToLifecycle(FragmentLucidExportReviewNotesBinding::bind)

    @Inject
    lateinit var imageLoader: ImageProcessor

    private lateinit var adapter: ReviewNoteListAdapter

    private val viewModel: LucidExportViewModel by viewModels()

    /**
     * The same key is used for the request and the result, so the edited text from the dialog is
     * routed back to the view model.
     */
    private val ocrTextDialogListener = FragmentContractListener(
        "edit-ocr-text",
        { result -> EditOcrTextDialogFragment.parseResult(result) },
        "edit-ocr-text",
        ::getChildFragmentManager,
    ) { editedText ->
        viewModel.onOcrTextEdited(editedText)
    }

    private var editNotes: Set<ParcelableUuid2> by BundleValueCodec(4) { emptySet() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpFragmentView(this)

        // Window insets for the app bar and the list
        h4_2.b0(binding.appBar, 191, false)

        h4_2.b0(binding.recyclerView, 239, false)

        binding.toolbar.setupMenu(
            menuResId = R.menu.menu_next,
            onActivate = {
                viewModel.onReviewNotesConfirmed()
            }
        )

        val toolbar = binding.toolbar
        toolbar.navigationIcon = DrawableLoader.getDrawable(toolbar.context, R.drawable.ic_close_24dp)
        binding.toolbar.setNavigationOnClickListener {
            // Close goes through the back dispatcher so any registered back callbacks still run.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // The adapter is created again with each view, so its state lives only as long as the view
        // unless it is saved below.
        adapter = ReviewNoteListAdapter(
            context = requireContext(),
            scope = viewCreatedScope,
            imageLoader = imageLoader,
            transcriptionInformationText = getString(R.string.lucidExport_textNotesInformation_label),
            callback = { note -> viewModel.onReviewNoteClicked(note) }
        )

        // Restored state goes into the adapter before the first submitList below, so the first
        // list shown already has the saved groups expanded.
        if (savedInstanceState != null) {
            // Restore the state saved in onSaveInstanceState, e.g. during rotation.
            adapter.state.expandedGroups.addAll(
                savedInstanceState.getParcelableArrayList<ParcelableUuid2>(KEY_EXPANDED_GROUPS).orEmpty()
            )
            // The list holds pairs flattened as [uuid, index, uuid, index, ...], so windowed(2, 2)
            // rebuilds them; e.g. ["a-…", "3", "b-…", "0"] gives {a→3, b→0}. An odd trailing entry
            // is dropped, and a malformed UUID or index throws here.
            savedInstanceState.getStringArrayList(KEY_NOTE_UUID_TO_LIST_INDEX)?.let { noteUuids ->
                // Stored as alternating note UUID and list index entries
                adapter.state.noteUuidToListItemIndex = noteUuids
                    .asSequence()
                    .windowed(2, 2)
                    .map { (uuidString, listIndex) ->
                        UUID.fromString(uuidString) to listIndex.toInt()
                    }
                    .toMap()
            }
        }

        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                context = requireContext(),
                dividerRules = { true },
            ).apply {
                color = getThemeColor(requireContext(), R.attr.colorDivider)
            }
        )

        viewModel.reviewNotes
            .collectWhenStarted(viewCreatedScope) { reviewNotes ->
                binding.loadingSpinner.isVisible = reviewNotes == null
                adapter.submitList(reviewNotes)
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The state can be saved before onViewCreated has run, when the adapter does not exist
        // yet; without this check the lateinit access would throw.
        if (::adapter.isInitialized) {
            val state = adapter.state
            outState.putParcelableArrayList(
                KEY_EXPANDED_GROUPS,
                ArrayList(state.expandedGroups)
            )
            // Written as alternating UUID and index strings because a Bundle has no map type; the
            // restore in onViewCreated depends on this exact pair order.
            outState.putStringArrayList(
                KEY_NOTE_UUID_TO_LIST_INDEX,
                ArrayList(
                    state.noteUuidToListItemIndex.asSequence()
                        .flatMap { listOf(it.key.toString(), it.value.toString()) }
                        .toList()
                )
            )
        }
    }

    companion object {
        private const val KEY_EXPANDED_GROUPS = "LucidReviewNotes:expandedGroups"
        private const val KEY_NOTE_UUID_TO_LIST_INDEX = "LucidReviewNotes:noteUuidToListIndex"
    }

}
