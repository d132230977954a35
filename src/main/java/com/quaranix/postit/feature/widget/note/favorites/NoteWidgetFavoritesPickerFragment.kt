package com.quaranix.postit.feature.widget.note.favorites

import app.callbacks.ClickAction
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.library.SearchExpandListener
import whatsnew.ClickHandler
import com.google.android.gms.internal.measurement.h4_2
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.widget.note.databinding.FragmentWidgetNoteFavoritesPickerBinding
import com.quaranix.postit.feature.widget.note.picker.NoteWidgetPickerActivity
import dagger.hilt.android.AndroidEntryPoint
import whatsnew.LifecycleAwareClickListener
import g3.j0_2
import app.ui2.addBackPressedCallback
import h3.MenuItemClickHandler
import app.capture4.SearchCloseListener
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.board3.BoardViewModel
import app.board3.FavoriteNotesAdapter
import app.board3.FavoritePickerActions
import app.board3.FavoritePickerCallbacks
import app.sync.ImageProcessor
import app.core.InsetsPaddingListener

@AndroidEntryPoint
class NoteWidgetFavoritesPickerFragment : BaseFragment() {

    @Inject
    lateinit var imageRepository: ImageProcessor

    /**
     * The view model is scoped to the parent fragment, so it outlives this fragment and its state
     * is shared with that parent.
     */
    private val viewModel: BoardViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    private val binding by viewBinding(FragmentWidgetNoteFavoritesPickerBinding::inflate)

    private val searchBackCallback = addBackPressedCallback(this, FavoritePickerActions(this, 1), 3)

    private val pickerBackCallback = addBackPressedCallback(this, FavoritePickerActions(this, 2), 2)

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    private val pickNoteLauncher = registerForActivityResult(
        NoteWidgetPickerActivity.pickNoteContract,
        FavoritePickerCallbacks(this)
    )

    companion object {
        // Fits as many note columns as the screen width allows, at least one.
        private fun RecyclerView.updateSpanCount(fragment: NoteWidgetFavoritesPickerFragment) {
            val thumbnailWidth = resources.getDimensionPixelSize(R.dimen.board_thumbnail_width)
            val noteHorizontalPadding = resources.getDimensionPixelOffset(R.dimen.noteWidget_note_padding)
            val noteHorizontalSpacing = resources.getDimensionPixelOffset(R.dimen.noteWidget_note_horizontalSpacing)

            // Each note takes its thumbnail width, padding on both sides and half of one gap,
            // since a gap is split between the two notes beside it.
            val itemWidth = thumbnailWidth + (noteHorizontalPadding * 2) + (noteHorizontalSpacing / 2)
            // Example: a 1080 px wide screen, 24 px padding on each side and a 150 px item width
            // give (1080 - 48) / 150 = 6 columns. If the padding is wider than the screen the
            // result is zero or negative, so it is clamped to 1.
            val spanCount = (resources.displayMetrics.widthPixels - fragment.binding.notesList.paddingLeft - fragment.binding.notesList.paddingRight) / itemWidth
            (layoutManager as GridLayoutManager).spanCount = if (spanCount < 1) 1 else spanCount
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        h4_2.X(view)
        h4_2.b0(binding.appBar, 191, false)

        binding.toolbar.apply {
            setNavigationOnClickListener(ClickHandler(9, this@NoteWidgetFavoritesPickerFragment))
            setOnMenuItemClickListener(MenuItemClickHandler(15))

            val searchItem = menu.findItem(R.id.action_search)
            searchItem.setOnActionExpandListener(SearchExpandListener(this@NoteWidgetFavoritesPickerFragment, 1))
            val searchView = (searchItem.actionView as SearchView)
            searchView.inputType = 598193
            searchView.imeOptions = 3
            searchView.setIconifiedByDefault(false)
            searchView.queryHint = getString(R.string.noteWidget_searchNotes_label)
            searchView.setOnQueryTextListener(FavoritePickerCallbacks(this@NoteWidgetFavoritesPickerFragment))
            searchView.setOnCloseListener(SearchCloseListener(13, this@NoteWidgetFavoritesPickerFragment))
        }

        val adapter = FavoriteNotesAdapter(
            binding.notesList.context,
            viewCreatedScope,
            imageRepository,
            FavoritePickerActions(this, 0)
        )
        binding.notesList.apply {
            this.adapter = adapter
            val initialPadding = h4_2.F(this)
            // The insets listener starts from the padding captured before any insets are applied,
            // so padding is not added twice when insets arrive again.
            j0_2.u(this, InsetsPaddingListener(this, initialPadding, this, this@NoteWidgetFavoritesPickerFragment, 25))
            // Runs after the insets listener is attached, so the span count uses the padding
            // present at that moment.
            updateSpanCount(this@NoteWidgetFavoritesPickerFragment)
        }

        h4_2.b0(binding.bottomBar, 238, false)
        val addNoteButton = binding.addNoteButton
        // Clicks are handled only while the view lifecycle is at least STARTED.
        addNoteButton.setOnClickListener(
            LifecycleAwareClickListener(
                viewLifecycleOwner.lifecycle,
                Lifecycle.State.STARTED,
                ClickAction(addNoteButton, this, 21)
            )
        )
        h4_2.a0(addNoteButton, 239)

        // Collection is tied to the view-created scope, so the adapter never receives lists after
        // its view is gone.
        viewCreatedScope.launch {
            viewModel.notes.collect { adapter.submitList(it) }
        }
    }

}
