/*
 * Shows a grid of favourite notes for the note-widget setup screen, with toolbar search and a "see
 * all notes" button that opens the full picker and waits for its result. onViewCreated wires the
 * toolbar and search view to FavoritePickerActions and FavoritePickerCallbacks. It then fills a
 * FavoriteNotesAdapter, sizes the grid to the screen width and collects the view model's favorites
 * into that adapter. The back callbacks and the result launcher are created as properties, so they
 * exist before the fragment starts.
 */
package com.quaranix.postit.feature.widget.note.favorites

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.library.SearchExpandListener
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import app.board3.databinding.FragmentWidgetNoteFavoritesPickerBinding
import app.board3.FavoritesPickerBindingInflater
import com.quaranix.postit.feature.widget.note.picker.NoteWidgetPickerActivity
import dagger.hilt.android.AndroidEntryPoint
import app.ui2.viewBinding
import fragments.addBackPressedCallback
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.board3.FavoriteNotesAdapter
import app.board3.FavoriteNotesCollector
import app.board3.FavoritePickerActions
import app.board3.FavoritePickerCallbacks
import app.sync.ImageRepository

@AndroidEntryPoint
class NoteWidgetFavoritesPickerFragment : Hilt_NoteWidgetFavoritesPickerFragment() {

    /**
     * Not used directly here; it is only handed to FavoriteNotesAdapter.
     */
    @Inject
    lateinit var imageRepository: ImageRepository

    /**
     * The config activity hosts this fragment directly, so the view model is the fragment's own.
     */
    val vModel: NoteWidgetFavoritesPickerViewModel by viewModels()

    /**
     * binding goes through this delegate on every access instead of caching its own copy.
     */
    private val bindingProperty = viewBinding(FavoritesPickerBindingInflater)
    val binding: FragmentWidgetNoteFavoritesPickerBinding get() = bindingProperty.getValue(this, ::binding)

    /** Back skips the pick; while searching (registered later, so asked first) it closes the search field. */
    private val pickerBackCallback = addBackPressedCallback { FavoritePickerActions(this@NoteWidgetFavoritesPickerFragment, 1)(null) }.apply { isEnabled = true }

    /**
     * Public and typed so its isEnabled can be switched from outside. Unlike pickerBackCallback,
     * it is not enabled here.
     */
    val searchBackCallback: OnBackPressedCallback = addBackPressedCallback { FavoritePickerActions(this@NoteWidgetFavoritesPickerFragment, 2)(null) }

    /**
     * registerForActivityResult must be called before the fragment starts, which is why this is a
     * property. FavoritePickerCallbacks receives the picked note.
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

            // Example: a 100 px thumbnail, 8 px padding and 16 px spacing give 100 + 16 + 8 = 124
            // px per column. Only half the spacing is counted.
            val itemWidth = thumbnailWidth + (noteHorizontalPadding * 2) + (noteHorizontalSpacing / 2)
            // This uses the full display width rather than the measured view width, so it works
            // before layout. Example: (1080 − 40) / 124 floors to 8 columns. Padding wider than
            // the screen gives 0 or less, which the clamp below raises to 1.
            val spanCount = (resources.displayMetrics.widthPixels - paddingLeft - paddingRight) / itemWidth
            (layoutManager as GridLayoutManager).spanCount = if (spanCount < 1) 1 else spanCount
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewGeometry.layoutBehindSystemBars(view)
        ViewGeometry.padForSystemBars(binding.appBar, 191, false)

        binding.toolbar.apply {
            // The navigation icon runs the same action, code 1, as pickerBackCallback, so both
            // leave the picker the same way.
            setNavigationOnClickListener { FavoritePickerActions(this@NoteWidgetFavoritesPickerFragment, 1)(null) }

            val searchItem = menu.findItem(R.id.action_search)
            searchItem.setOnActionExpandListener(SearchExpandListener(this@NoteWidgetFavoritesPickerFragment, 1))
            val searchView = (searchItem.actionView as SearchView)
            searchView.inputType = 598193
            searchView.imeOptions = EditorInfo.IME_ACTION_SEARCH
            // With iconify off, the field appears already open once the menu item expands.
            searchView.setIconifiedByDefault(false)
            searchView.queryHint = getString(R.string.noteWidget_searchNotes_label)
            // Each listener gets a new FavoritePickerCallbacks instance bound to this fragment;
            // the same class also receives the launcher result.
            searchView.setOnQueryTextListener(FavoritePickerCallbacks(this@NoteWidgetFavoritesPickerFragment))
            searchView.setOnCloseListener(FavoritePickerCallbacks(this@NoteWidgetFavoritesPickerFragment))
        }

        // Code 0 is the third FavoritePickerActions variant, alongside 1 for back and 2 for
        // searchBackCallback.
        val adapter = FavoriteNotesAdapter(
            binding.recyclerView.context,
            viewCreatedScope,
            imageRepository,
            FavoritePickerActions(this, 0)
        )
        binding.recyclerView.apply {
            this.adapter = adapter
            ViewGeometry.padForSystemBars(this, 239, false)
            // The span count is computed once each time the view is created and is not updated if
            // the width changes later.
            updateSpanCount(this@NoteWidgetFavoritesPickerFragment)
        }

        // "See all notes" opens the full picker (the library in note-picking mode).
        binding.actionSeeAllNotes.setOnClickListener { pickNoteLauncher.launch(Unit) }

        // Each favorites emission goes to FavoriteNotesCollector along with the adapter.
        // Collection lasts as long as viewCreatedScope.
        viewCreatedScope.launch {
            vModel.favorites.collect(FavoriteNotesCollector(this@NoteWidgetFavoritesPickerFragment, adapter))
        }
    }

}
