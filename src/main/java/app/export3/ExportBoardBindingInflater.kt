/*
 * Inflates the export board layout without attaching it, adds it to the parent by hand when asked,
 * then looks up each child view by ID and passes them to the binding constructor in a fixed order.
 * Any missing child stops the inflation with an exception naming the resource ID.
 */
package app.export3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBindings
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.databinding.FragmentExportBoardBinding

/** An inflater for [FragmentExportBoardBinding] objects. */
object ExportBoardBindingInflater
    : (LayoutInflater, ViewGroup?, Boolean) -> FragmentExportBoardBinding {

    override operator fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean,
    ): FragmentExportBoardBinding {
        // With attachToRoot false the call returns the inflated layout's own root rather than the
        // parent, so the CoordinatorLayout cast below applies to this layout.
        val root = inflater.inflate(R.layout.fragment_export_board, parent, false)
        if (attachToParent) {
            // A null parent with attachToParent true throws here.
            parent!!.addView(root)
        }
        return FragmentExportBoardBinding(
            root as CoordinatorLayout,
            root.requireChild(R.id.app_bar),
            root.requireChild(R.id.item_image),
            root.requireChild(R.id.item_lucid),
            root.requireChild(R.id.item_miro),
            root.requireChild(R.id.item_pdf),
            root.requireChild(R.id.item_postit),
            root.requireChild(R.id.item_pptx),
            root.requireChild(R.id.item_trello),
            root.requireChild(R.id.item_txt),
            root.requireChild(R.id.item_xlsx),
            root.requireChild(R.id.item_zip),
            root.requireChild(R.id.scrollView),
            root.requireChild(R.id.title),
            root.requireChild(R.id.toolbar),
        )
    }
}

/**
 * Searches this view's descendants by ID and throws NullPointerException with the resource name
 * when nothing is found.
 */
private inline fun <reified T : View> View.requireChild(id: Int): T =
    ViewBindings.findChildViewById<T>(this, id)
        ?: throw NullPointerException(
            "Missing required view with ID: " + resources.getResourceName(id)
        )
