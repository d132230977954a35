/*
 * Routes a list item click according to kind. Kind 0 returns the clicked note color as a positive
 * dialog result and dismisses the dialog, kind 1 opens the details of the clicked capture with a
 * shared element transition, and any other value asks the note details screen to confirm deletion.
 * Each branch casts the fragment and view holder to the types it expects, so a mismatched kind
 * throws ClassCastException.
 */
package app.identity

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.recyclerview.widget.RecyclerView
import app.captures.CaptureItem
import app.captures.CaptureViewHolder
import app.dialog.setDialogResult
import app.navigation.CaptureDestination
import app.navigation.HomeDestination
import app.navigation.NotesAdded
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import com.melsanor.apputils.recyclerview.ItemClickListener as BaseItemClickListener
import app.content.NoteColor
import com.quaranix.postit.feature.captures.CapturesFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.settings.main.DefaultNoteColorPreferenceFragment

/** Handles item clicks for the note color, capture and note details lists; [kind] selects which. */
class ItemClickListener(
        private val fragment: Fragment,
        private val kind: Int
) : BaseItemClickListener {

    override fun onItemClick(viewHolder: RecyclerView.ViewHolder) {
        when (kind) {
            0 -> {
                val position = (viewHolder as NoteColorViewHolder).bindingAdapterPosition
                val regularFragment: DialogFragment = fragment as DefaultNoteColorPreferenceFragment
                // The row position indexes NoteColor.values(), the same array and order that
                // NoteColorAdapter binds, so row 2 yields the third color's constant.
                val value = NoteColor.values()[position].constant
                regularFragment.setDialogResult(ActionResult(DialogResultCode.POSITIVE, value, position))
                regularFragment.dismiss()
            }
            1 -> {
                val vh: CaptureViewHolder = viewHolder as CaptureViewHolder
                val capturesFragment: CapturesFragment = fragment as CapturesFragment
                val location = (capturesFragment.adapter.getItem(vh.bindingAdapterPosition) as CaptureItem).location
                // The destination carries the capture location and, when the board action added
                // notes, that action's group and notes as well.
                val destination = when (val action = capturesFragment.boardAction) {
                    HomeDestination -> CaptureDestination(location, true)
                    is NotesAdded -> CaptureDestination(location, action.group, action.notes, true)
                }
                val launcher = capturesFragment.captureDetailsLauncher
                val hostId = capturesFragment.id
                val detailsFragment = launcher.contract.createFragment(destination)
                // When the contract builds no fragment, the click does nothing.
                if (detailsFragment != null) {
                    launcher.fragmentManager.commit {
                        // Reordering is allowed, which shared element fragment transitions rely
                        // on. The details replace the captures fragment in its own container, the
                        // item view is matched by its transitionName, and the back stack entry
                        // lets back return to the list.
                        setReorderingAllowed(true)
                        replace(hostId, detailsFragment, launcher.tag)
                        val itemView = vh.itemView
                        addSharedElement(itemView, itemView.transitionName)
                        addToBackStack(null)
                    }
                }
            }
            else -> {
                val noteDetailsFragment: NoteDetailsFragment = fragment as NoteDetailsFragment
                noteDetailsFragment.confirmDeletionDialog()
            }
        }
    }
}
