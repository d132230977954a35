/*
 * Feeds a RecyclerView from one of two arrays, release notes or feature items, picked by the
 * constructor and remembered in kind. viewType is ignored: kind alone chooses the layout in
 * onCreateViewHolder. That method looks up each required child view and throws if one is missing.
 * onBindViewHolder fills the views from the item at the position. For release notes, each bind
 * also hands a DeferredTask to a layout callback on the description; when run, the task calls
 * notifyItemChanged for that row.
 */
package whatsnew

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding3.AlertDialogBinding
import app.ui.binding3.WhatsNewBinding
import callbacks.DescriptionLayoutCallback
import com.quaranix.postit.R
import com.quaranix.postit.feature.whatsnew.adapter.ReleaseNotesItemData
import com.quaranix.postit.feature.whatsnew.adapter.WhatsNewItemData
import androidx.core.content.res.ResourcesCompat
import viewtree.ViewTreeCallbacks
import androidx.viewbinding.ViewBindings

class WhatsNewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 means release notes and 1 means feature items. Every method branches on this value and
     * casts items to match.
     */
    private val kind: Int
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.kind) {
            0 -> {
                val viewHolder = holder as ReleaseNotesViewHolder
                val realNotesItemData = (this.items as Array<ReleaseNotesItemData>)[position]
                // Kind 0 makes the task call notifyItemChanged(position) on this adapter when it
                // is invoked.
                val expandTask = DeferredTask(
                    this,
                    position,
                    0
                )
                val binding = viewHolder.binding
                val dateView: TextView = binding.date as TextView
                val versionHistoryView: TextView = binding.versionHistory as TextView
                dateView.setText(realNotesItemData.formattedReleaseDate)
                (binding.version as TextView).setText(realNotesItemData.versionName)
                val descriptionView: TextView = binding.description as TextView
                // Each change becomes a dash-prefixed line. For example, changes ["A", "B"] give
                // "- A\n- B", and an empty list gives "- ".
                descriptionView.setText(realNotesItemData.changes.joinToString("\n- ", "- "))
                // Visibility is set in both branches, because a recycled holder keeps whatever
                // state its last bind left.
                if (position == 1) versionHistoryView.setVisibility(View.VISIBLE) else versionHistoryView.setVisibility(View.GONE)
                ViewTreeCallbacks.add(descriptionView, DescriptionLayoutCallback(descriptionView, viewHolder, realNotesItemData, expandTask))
            }

            else -> {
                val viewHolder = holder as WhatsNewViewHolder
                val whatsNewItemData = (this.items as Array<WhatsNewItemData>)[position]
                val binding = viewHolder.binding
                val iconView = binding.imageView
                var icon = whatsNewItemData.artwork
                // Items without artwork fall back to the default drawable, resolved with the item
                // view's theme.
                icon = icon ?: ResourcesCompat.getDrawable(
                    viewHolder.itemView.context.resources,
                    R.drawable.whats_new_default,
                    viewHolder.itemView.context.theme
                )
                iconView.setImageDrawable(icon)
                binding.titleView.setText(whatsNewItemData.title)
                binding.subtitleView.setText(whatsNewItemData.description)
            }
        }
    }

    constructor(releaseNotes: Array<ReleaseNotesItemData>) : super() {
        this.kind = 0
        // The array itself is stored, not copied, so later changes to its elements show on the
        // next bind.
        this.items = releaseNotes
    }
    /**
     * The same array is used by getItemCount and onBindViewHolder, so positions always index
     * within it.
     */
    private val items: Array<out Any>

    constructor(dataSet: Array<WhatsNewItemData>) : super() {
        this.kind = 1
        this.items = dataSet
    }


    override fun getItemCount(): Int = when (this.kind) {
        0 -> (this.items as Array<ReleaseNotesItemData>).size
        else -> (this.items as Array<WhatsNewItemData>).size
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (this.kind) {
        0 -> {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_release_notes, viewGroup, false)
            // missingId is updated before each lookup, so a null result leaves it naming the view
            // that was not found. For example, if date and description are found but divider is
            // not, the message names the divider id.
            var missingId = R.id.date
            (ViewBindings.findChildViewById<View>(view, R.id.date) as TextView?)?.let { date ->
                missingId = R.id.description
                (ViewBindings.findChildViewById<View>(view, R.id.description) as TextView?)?.let { description ->
                    missingId = R.id.divider
                    // divider is only checked for presence; it is not passed to the binding.
                    ViewBindings.findChildViewById<View>(view, R.id.divider)?.let {
                        missingId = R.id.more
                        (ViewBindings.findChildViewById<View>(view, R.id.more) as TextView?)?.let { more ->
                            missingId = R.id.version
                            (ViewBindings.findChildViewById<View>(view, R.id.version) as TextView?)?.let { version ->
                                missingId = R.id.versionHistory
                                (ViewBindings.findChildViewById<View>(view, R.id.versionHistory) as TextView?)?.let { versionHistory ->
                                    return@onCreateViewHolder ReleaseNotesViewHolder(
                                        AlertDialogBinding(
                                            view as ConstraintLayout,
                                            date,
                                            description,
                                            more,
                                            version,
                                            versionHistory,
                                            0
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // This line is reached only when a lookup returns null; when all views exist, the
            // innermost let returns the holder early.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }
        else -> {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_whats_new, viewGroup, false)
            // The feature layout uses the same check chain, in the order icon, subtitle, title.
            var missingId = R.id.icon
            (ViewBindings.findChildViewById<View>(view, R.id.icon) as ImageView?)?.let { icon ->
                missingId = R.id.subtitle
                (ViewBindings.findChildViewById<View>(view, R.id.subtitle) as TextView?)?.let { subtitle ->
                    missingId = R.id.title
                    (ViewBindings.findChildViewById<View>(view, R.id.title) as TextView?)?.let { title ->
                        return@onCreateViewHolder WhatsNewViewHolder(
                            WhatsNewBinding(
                                view as ConstraintLayout,
                                icon,
                                title,
                                subtitle,
                                0
                            )
                        )
                    }
                }
            }
            // getResourceName returns the package:type/entry form of the id that was not found.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }
    }
}
