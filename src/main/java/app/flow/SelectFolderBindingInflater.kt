/*
 * Inflates the Lucid export folder-selection layout and gathers its views into a ScreenBinding,
 * with a nested BoardSummaryBinding for the board summary block. Every view is looked up through
 * requireChild, so a layout missing any expected ID throws a NullPointerException naming the
 * missing resource rather than returning a partial binding.
 */
package app.flow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import app.summary.BoardSummaryBinding
import app.ui.ScreenBinding

/**
 * Being a function object, it fits wherever an inflater of the (LayoutInflater, ViewGroup?,
 * Boolean) shape is expected.
 */
object SelectFolderBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> ScreenBinding {

    override fun invoke(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): ScreenBinding {
        // Inflating with attachToRoot false returns the layout's own root, which the casts and
        // lookups below rely on; attaching is then done by hand.
        val root = inflater.inflate(R.layout.fragment_lucid_export_select_folder, container, false)
        // When attachToRoot is true the container must be non-null, or the !! throws.
        if (attachToRoot) {
            container!!.addView(root)
        }
        val openLucidButton = root.requireChild<Button>(R.id.action_open_lucid)
        val shareLinkButton = root.requireChild<Button>(R.id.action_share_lucid_link)
        val appBarLayout = root.requireChild<AppBarLayout>(R.id.app_bar)
        val summaryRoot = root.requireChild<View>(R.id.board_summary)
        // The summary root must be a ConstraintLayout or the cast throws ClassCastException; its
        // children are looked up inside it.
        val summaryBinding = BoardSummaryBinding(
            summaryRoot as ConstraintLayout,
            summaryRoot.requireChild<TextView>(R.id.name),
            summaryRoot.requireChild<TextView>(R.id.notes_with_text),
            summaryRoot.requireChild<TextView>(R.id.notes_without_text),
            summaryRoot.requireChild<ImageView>(R.id.thumbnail),
            1
        )
        return ScreenBinding(
            binding = root as LinearLayout,
            openLucidButton = openLucidButton,
            shareLinkButton = shareLinkButton,
            appBarLayout = appBarLayout,
            summaryBinding = summaryBinding,
            doneLabel = root.requireChild<TextView>(R.id.done_label),
            exportProgress = root.requireChild<ProgressBar>(R.id.export_progress),
            folderProgress = root.requireChild<ProgressBar>(R.id.folder_progress),
            foldersRecyclerView = root.requireChild<RecyclerView>(R.id.folders),
            title = root.requireChild<TextView>(R.id.title),
            titleDone = root.requireChild<TextView>(R.id.title_done),
            toolbar = root.requireChild<MaterialToolbar>(R.id.toolbar)
        )
    }

    /** Finds a required child view, failing with the view's resource name when it is missing. */
    private fun <T : View> View.requireChild(id: Int): T =
        findViewById(id) ?: throw NullPointerException(
            "Missing required view with ID: " + resources.getResourceName(id)
        )
}
