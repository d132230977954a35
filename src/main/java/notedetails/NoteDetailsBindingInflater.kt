/*
 * Inflates the note details layout and builds its binding by looking up each required child view,
 * failing fast if any is absent. Each lookup stores its id before searching, so when one comes
 * back null the block is left early and the stored id names the missing view in the thrown
 * exception. Attaching to the parent, when asked, happens after inflation instead of inside it.
 */
package notedetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.NoteDetailsRecyclerView as NoteCenteringRecyclerView
import com.quaranix.postit.feature.notedetails.FavoriteButton
import com.quaranix.postit.feature.notedetails.GroupTitleView
import com.quaranix.postit.feature.notedetails.databinding.FragmentNoteDetailsBinding
import androidx.viewbinding.ViewBindings

object NoteDetailsBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentNoteDetailsBinding {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentNoteDetailsBinding {
        // Inflating with attachToRoot false returns the layout's own root rather than the parent,
        // which the later cast to ConstraintLayout relies on; attachment is then done by hand.
        val view = inflater.inflate(R.layout.fragment_note_details, parent, false)
        if (attachToParent) {
            // A null parent with attachToParent true throws here.
            parent!!.addView(view)
        }
        // Holds the id of the view being looked up, for the error message when it is missing.
        var id = R.id.action_delete
        // Any null lookup jumps past the return below to the error path with id still holding the
        // view not found; for example, a missing toolbar leaves id equal to R.id.toolbar.
        run {
            val actionDelete = ViewBindings.findChildViewById(view, id) as ImageButton? ?: return@run
            id = R.id.action_edit
            val actionEdit = ViewBindings.findChildViewById(view, id) as ImageButton? ?: return@run
            id = R.id.action_favorite
            val actionFavorite = ViewBindings.findChildViewById(view, id) as FavoriteButton? ?: return@run
            id = R.id.action_selectNote
            val actionSelectNote = ViewBindings.findChildViewById(view, id) as Button? ?: return@run
            id = R.id.action_show_in_board
            val actionShowInBoard = ViewBindings.findChildViewById(view, id) as Button? ?: return@run
            id = R.id.app_bar
            // The app bar is required to exist but is not kept in the binding.
            ViewBindings.findChildViewById<AppBarLayout>(view, id) ?: return@run
            id = R.id.bottom_bar
            val bottomBar = ViewBindings.findChildViewById(view, id) as ConstraintLayout? ?: return@run
            id = R.id.note_dummy
            val noteDummy = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            id = R.id.recycler_view
            val recyclerView = ViewBindings.findChildViewById(view, id) as NoteCenteringRecyclerView? ?: return@run
            id = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById(view, id) as MaterialToolbar? ?: return@run
            id = R.id.toolbar_title
            val toolbarTitle = ViewBindings.findChildViewById(view, id) as GroupTitleView? ?: return@run
            return FragmentNoteDetailsBinding(
                view as ConstraintLayout, actionDelete, actionEdit, actionFavorite, actionSelectNote,
                actionShowInBoard, bottomBar, noteDummy, recyclerView, toolbar, toolbarTitle
            )
        }
        // getResourceName turns the numeric id into its readable resource name for the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
