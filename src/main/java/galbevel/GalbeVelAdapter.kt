/*
 * Drives the linked-services list. Each item class maps to a view type in getItemViewType, and
 * createNewViewHolder builds the matching holder and attaches its click listeners once.
 * onBindViewHolder then fills the holder for the item's service. Account and link-button clicks
 * read state stored on the holder, so a listener set at creation acts on whatever item was bound
 * last. Partial updates go through getChangePayload, which asks the old item for a payload, and
 * through handlePayloads, which reacts to LinkingPayload on link buttons.
 */
package galbevel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.binding.ActivityLayoutBinding
import app.ui.toolbar.ViewOrTextHolder
import com.melsanor.apputils.recyclerview.DiffItemAdapter
import com.melsanor.apputils.recyclerview.DiffableItem
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.WatchableTextView
import ui.LayoutBinding

class GalbeVelAdapter(
    context: Context,
    val lifecycleOwner: Lifecycle,
    val imageLoader: coil.ImageLoader,
    val clickHandler: GalbeVelResultHandler,
    val linkClickHandler: (GalbeVelViewModel.Service) -> Unit
) : DiffItemAdapter(context) {

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> TextViewHolder(
                ViewOrTextHolder(inflater.inflate(R.layout.item_linked_service_header, parent, false), 1)
            )
            // The listener reads it.state when clicked, not when it is created, so it uses the
            // service the holder was last bound to.
            VIEW_TYPE_LINK_BUTTON -> inflater.inflate(R.layout.item_linked_service_link_button, parent, false).let { button ->
                ProgressButtonHolder(LayoutBinding(3, button, button))
            }.also {
                // The link button starts the sign-in of the service it is bound to.
                it.button.setOnClickListener { _ -> linkClickHandler(it.state) }
            }
            VIEW_TYPE_SERVICE_INFO -> ActionViewHolder(
                ActivityLayoutBinding.bind(inflater.inflate(R.layout.item_linked_service_description, parent, false))
            )
            VIEW_TYPE_ACCOUNT -> LinkedServiceViewHolder(
                ViewOrTextHolder(inflater.inflate(R.layout.item_linked_service, parent, false), 0), lifecycleOwner, imageLoader
            ).also {
                // avatarTarget is set in onBindViewHolder. Before the first bind it is null, so a
                // click does nothing; after that the bound AccountItem goes to clickHandler.
                it.item.setOnClickListener { _ -> it.avatarTarget?.let(clickHandler) }
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    /**
     * Returns 1 only for a header holder past the first position, else 0: a header at position 0
     * gives 0 and one at position 3 gives 1. An unattached holder has bindingAdapterPosition -1
     * and gives 0.
     */
    fun getDividerType(coldViewHolder: RecyclerView.ViewHolder): Int {
        return when (coldViewHolder as BaseViewHolder) {
            is TextViewHolder -> if (coldViewHolder.bindingAdapterPosition > 0) 1 else 0
            else -> 0
        }
    }

    /**
     * Both items must be LinkedServiceItem or the cast throws. The payload comes from the old
     * item, and the base implementation returns null, meaning no payload.
     */
    override fun getChangePayload(oldItem: DiffableItem<*>, newItem: DiffableItem<*>): Any? =
        (oldItem as LinkedServiceItem).buildChangePayload(newItem as LinkedServiceItem)

    /**
     * Checks run in order, so an item matching several types takes the first, and any other item
     * throws. Every result needs a branch in createNewViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is Header -> VIEW_TYPE_HEADER
        is AccountItem -> VIEW_TYPE_ACCOUNT
        is ServiceInfo2 -> VIEW_TYPE_SERVICE_INFO
        is LinkButton -> VIEW_TYPE_LINK_BUTTON
        else -> throw IllegalArgumentException("Unknown item at $position")
    }

    /**
     * Base payload handling runs first. Then each LinkingPayload in the list re-applies
     * updateState with true, whereas a full bind passes false. The item at position must be a
     * LinkButton, or the cast throws.
     */
    override fun handlePayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val coldHolder = holder as BaseViewHolder
        super.handlePayloads(coldHolder, position, payloads)
        payloads.forEach {
            if (it == LinkingPayload) {
                (coldHolder as ProgressButtonHolder).updateState(getItem(position) as LinkButton, true)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val coldViewHolder = holder as BaseViewHolder
        when (val item = getItem(position)) {
            is Header -> (coldViewHolder as TextViewHolder).textView.run {
                // This when over Service has no else branch, so a new Service value will not
                // compile until an icon, a label and a description text are added here and below.
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    when (item.service) {
                        GalbeVelViewModel.Service.TRELLO -> R.drawable.ic_trello_28dp
                        GalbeVelViewModel.Service.MIRO -> R.drawable.ic_miro_28dp
                        GalbeVelViewModel.Service.LUCID -> R.drawable.ic_lucid_28dp
                    }, 0, 0, 0
                )
                setText(
                    when (item.service) {
                        GalbeVelViewModel.Service.TRELLO -> R.string.galbeVel_trello_label
                        GalbeVelViewModel.Service.MIRO -> R.string.galbeVel_miro_label
                        GalbeVelViewModel.Service.LUCID -> R.string.galbeVel_lucid_label
                    }
                )

            }
            is AccountItem -> (coldViewHolder as LinkedServiceViewHolder).run {
                // Stored so the click listener set in createNewViewHolder reports this account.
                avatarTarget = item
                when (item) {
                    is TrelloAccountItem -> {
                        // Trello and Miro load their avatar from the item's image. A null full
                        // name or team falls back to an anonymous label.
                        loadAvatar(item.image)
                        (this.item.views.tertiaryView as WatchableTextView).text =
                            item.fullName
                                ?: itemView.context.getText(R.string.galbeVel_anonymousTrelloAccount_label)
                        (this.item.views.secondaryView as WatchableTextView).text = item.username
                    }
                    is Miro -> {
                        loadAvatar(item.image)
                        (this.item.views.tertiaryView as WatchableTextView).text = item.team
                            ?: itemView.context.getText(R.string.galbeVel_anonymousMiroTeam_label)
                        (this.item.views.secondaryView as WatchableTextView).text = item.user
                    }
                    is Lucid -> {
                        // Lucid accounts always show a fixed drawable instead of a loaded image.
                        this.item.icon.setImageResource(R.drawable.linked_service_avatar)
                        (this.item.views.tertiaryView as WatchableTextView).text = item.fullName
                            ?: itemView.context.getText(R.string.galbeVel_anonymousLucidAccount_label)
                        (this.item.views.secondaryView as WatchableTextView).text = item.username
                    }
                    else -> Unit
                }
            }
            is ServiceInfo2 -> (coldViewHolder as ActionViewHolder).run {
                serviceInfo = item
                label.setText(
                    when (item.service) {
                        GalbeVelViewModel.Service.TRELLO -> R.string.galbeVel_trelloServiceInfo_text
                        GalbeVelViewModel.Service.MIRO -> R.string.galbeVel_miroServiceInfo_text
                        GalbeVelViewModel.Service.LUCID -> R.string.galbeVel_lucidServiceInfo_text
                    }
                )
                // The action button is shown only when the item has an aboutUri.
                actionButton.visibility = if (item.aboutUri != null) View.VISIBLE else View.GONE
            }
            is LinkButton -> (coldViewHolder as ProgressButtonHolder).updateState(item, false)
            else -> Unit
        }
    }

    /**
     * Values only need to be distinct, and getItemViewType and createNewViewHolder must agree on
     * them.
     */
    private companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_ACCOUNT = 2
        const val VIEW_TYPE_SERVICE_INFO = 3
        const val VIEW_TYPE_LINK_BUTTON = 4
    }
}
