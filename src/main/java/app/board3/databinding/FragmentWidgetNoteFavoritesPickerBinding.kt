/*
 * Wraps six views that the caller has already located as a ViewBinding; this class does no
 * inflation or view lookup, and the coordinator layout serves as the root.
 */
package app.board3.databinding

import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton

/** The views of fragment_widget_note_favorites_picker that the favourites picker reads. */
class FragmentWidgetNoteFavoritesPickerBinding(
    val coordinator: CoordinatorLayout,
    val actionSeeAllNotes: MaterialButton,
    val appBar: AppBarLayout,
    val emptyState: TextView,
    val recyclerView: RecyclerView,
    val toolbar: MaterialToolbar,
) : ViewBinding {
    /**
     * Returns the coordinator given to the constructor, so the root is whatever view the caller
     * passed in.
     */
    override fun getRoot() = coordinator
}
