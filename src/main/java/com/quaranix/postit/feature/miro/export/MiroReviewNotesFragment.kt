package com.quaranix.postit.feature.miro.export

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.content.ParcelableUuid2
import app.export3.ReviewExportAdapter
import app.flow.collectWhileStarted
import app.miro.export.MiroExportViewModel
import app.res.getDrawableCompat
import app.sync.ImageProcessor
import app.ui.insets.applyInsetsPadding
import app.shape.MathUtils
import app.ui.util.getThemeColor
import app.util2.inflateMenu
import com.melsanor.apputils.appcompat.ui.BundleValueCodec
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.melsanor.apputils.recyclerview.DividerItemDecoration
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.EditOcrTextDialogFragment
import com.quaranix.postit.feature.miro.databinding.FragmentMiroExportReviewNotesBinding
import javax.inject.Inject

class MiroReviewNotesFragment : Hilt_MiroReviewNotesFragment() {
    /**
     * Scoped to the parent fragment, so this screen shares export state with the other steps
     * hosted there.
     */
    private val viewModel: MiroExportViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val binding by viewBinding(FragmentMiroExportReviewNotesBinding::bind)
    lateinit var adapter: ReviewExportAdapter

    @Inject
    lateinit var imageLoader: ImageProcessor

    /**
     * Results from the OCR edit dialog are written back to the shared view model under the note's
     * uuid.
     */
    private val editNotes by FragmentContractListener(
        "edit-ocr-text",
        { args -> EditOcrTextDialogFragment.newInstance(args) },
        "edit-ocr-text",
        this::getChildFragmentManager,
    ) { noteUuid, ocrText ->
        viewModel.setOcrText(noteUuid, ocrText)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The adapter is only created in onViewCreated, so state can be saved before a view ever
        // existed. In that case nothing is written, and restore finds no keys.
        if (::adapter.isInitialized) {
            outState.putParcelableArrayList(
                EXPANDED_GROUPS,
                adapter.requireStore().expandedGroupIds.toCollection(ArrayList<ParcelableUuid2>()),
            )
            // The map is stored flattened as alternating uuid and list index entries
            outState.putStringArrayList(
                NOTE_UUID_TO_LIST_INDEX,
                adapter.requireStore().groupsByUuid.entries
                    .asSequence()
                    .flatMap { (uuid, index) -> listOf(uuid.toString(), index.toString()) }
                    .toCollection(ArrayList()),
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MathUtils.applyFragmentTransitions(this)

        with(binding) {
            appBar.applyInsetsPadding(191, false)
            list.applyInsetsPadding(239, false)
            toolbar.inflateMenu(R.menu.menu_next) { item ->
                when (item.itemId) {
                    R.id.action_next -> {
                        findNavController().navigate(MiroReviewNotesFragmentDirections.toChooseDestination())
                        true
                    }

                    else -> false
                }
            }

            toolbar.navigationIcon = getDrawableCompat(toolbar.context, R.drawable.ic_close_24dp)
            toolbar.setNavigationOnClickListener {
                this@MiroReviewNotesFragment.requireActivity().onBackPressed()
            }
        }

        adapter = ReviewExportAdapter(
            requireContext(),
            viewCreatedScope,
            imageLoader,
            getString(R.string.miroExport_textNotesInformation_label),
        ) { key -> viewModel.onItemClicked(key) }

        // Restores into the new adapter's store before the state flow is collected, so the first
        // update already sees the saved expansion.
        if (savedInstanceState != null) {
            adapter.requireStore().expandedGroupIds.addAll(
                savedInstanceState.getParcelableArrayList<ParcelableUuid2>(EXPANDED_GROUPS) ?: emptyList(),
            )
            // Pairs the flattened entries back up, two at a time. For example, ["a", "3", "b",
            // "7"] becomes {a=3, b=7}. A trailing odd entry is dropped, and a non-numeric index
            // makes toInt throw.
            savedInstanceState.getStringArrayList(NOTE_UUID_TO_LIST_INDEX)?.let {
                adapter.requireStore().groupsByUuid = it
                    .asSequence()
                    .windowed(2, 2)
                    .map { (uuid, index) -> uuid to index.toInt() }
                    .toMap()
            }
        }

        binding.list.addItemDecoration(
            DividerItemDecoration(requireContext()) { true }.apply {
                secondaryColor = requireContext().getThemeColor(R.attr.colorDivider)
            },
        )

        // Updates stop while the fragment is below STARTED.
        viewModel
            .debugStateFlow
            .collectWhileStarted(viewCreatedScope) { state -> adapter.update(state) }
    }

    private val itemClickHandler = BundleValueCodec<MiroExportItem.Key> { it.group }

    companion object {
        private const val EXPANDED_GROUPS = "MiroReviewNotes:expandedGroups"
        private const val NOTE_UUID_TO_LIST_INDEX = "MiroReviewNotes:noteUuidToListIndex"
    }
}
