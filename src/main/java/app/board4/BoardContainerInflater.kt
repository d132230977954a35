/*
 * Builds the view binding for the board container layout: the layout is inflated detached,
 * optionally added to the parent, and then each required child is looked up by ID in a fixed
 * order. The lookups nest, so the first missing view stops the chain and is reported in a
 * NullPointerException instead of a partial binding being returned. The class is a three-argument
 * function, so it can be handed to code that expects an (inflater, parent, attach) binding
 * factory, and the companion exposes one shared instance.
 */
package app.board4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.FocusClearingEditText
import com.quaranix.postit.common.ui.iconswitch.IconSwitch
import com.quaranix.postit.feature.board.databinding.FragmentBoardContainerBinding

class BoardContainerInflater : Function3<LayoutInflater, ViewGroup, Boolean, FragmentBoardContainerBinding> {

    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup,
        attachToParent: Boolean
    ): FragmentBoardContainerBinding {
        // Inflating with attachToRoot false returns the layout's own root rather than parent,
        // which the lookups and the ConstraintLayout cast below depend on; attaching is done by
        // hand right after.
        val root = inflater.inflate(R.layout.fragment_board_container, parent, false)
        if (attachToParent) {
            parent.addView(root)
        }
        // Holds the ID of the lookup in progress; when a lookup returns null the nesting unwinds
        // with this value still set, so the error names exactly that view. Example: if name_input
        // is absent, id is R.id.name_input when control reaches the throw.
        var id: Int

        id = R.id.app_bar
        val appBar = ViewBindings.findChildViewById<AppBarLayout>(root, id)
        if (appBar != null) {

            id = R.id.child_fragment_container
            val childFragmentContainer = ViewBindings.findChildViewById<FragmentContainerView>(root, id)
            if (childFragmentContainer != null) {

                id = R.id.edit_name
                val editNameContainer = ViewBindings.findChildViewById<ConstraintLayout>(root, id)
                if (editNameContainer != null) {

                    // Required by the layout but not kept in the binding.
                    id = R.id.error_container
                    val errorContainer = ViewBindings.findChildViewById<ConstraintLayout>(root, id)
                    if (errorContainer != null) {

                        id = R.id.error_info
                        val errorInfo = ViewBindings.findChildViewById<TextView>(root, id)
                        if (errorInfo != null) {

                            id = R.id.info
                            val info = ViewBindings.findChildViewById<TextView>(root, id)
                            if (info != null) {

                                id = R.id.name
                                val name = ViewBindings.findChildViewById<TextView>(root, id)
                                if (name != null) {

                                    id = R.id.name_input
                                    val nameInput = ViewBindings.findChildViewById<FocusClearingEditText>(root, id)
                                    if (nameInput != null) {

                                        id = R.id.overlay
                                        // Looked up as a plain View, so any view type with this ID
                                        // passes.
                                        val overlay = ViewBindings.findChildViewById<View>(root, id)
                                        if (overlay != null) {

                                            id = R.id.subtitle
                                            val subtitle = ViewBindings.findChildViewById<TextView>(root, id)
                                            if (subtitle != null) {

                                                id = R.id.toggle
                                                val toggle = ViewBindings.findChildViewById<IconSwitch>(root, id)
                                                if (toggle != null) {

                                                    id = R.id.toolbar
                                                    val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(root, id)
                                                    if (toolbar != null) {

                                                        id = R.id.toolbar_title
                                                        val toolbarTitle = ViewBindings.findChildViewById<LinearLayout>(root, id)
                                                        if (toolbarTitle != null) {
                                                            // Reached only when all thirteen lookups succeeded.
                                                            // The root is cast to ConstraintLayout, so a layout
                                                            // whose root is another type fails here with a
                                                            // ClassCastException rather than the missing-view
                                                            // error.
                                                            return FragmentBoardContainerBinding(
                                                                root as ConstraintLayout,
                                                                appBar,
                                                                childFragmentContainer,
                                                                editNameContainer,
                                                                errorInfo,
                                                                info,
                                                                name,
                                                                nameInput,
                                                                overlay,
                                                                subtitle,
                                                                toggle,
                                                                toolbar,
                                                                toolbarTitle,
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the message.
        val missingId = root.getResources().getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + missingId)
    }

    companion object {

        @JvmField
        val INFLATE = BoardContainerInflater()
    }
}
