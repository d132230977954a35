package galbevel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import background.BackgroundExecutor
import com.melsanor.apputils.recyclerview.DiffItemAdapter
import com.melsanor.apputils.recyclerview.DividerRules
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.databinding.ItemLinkedServiceBinding
import com.quaranix.postit.databinding.ItemLinkedServiceDescriptionBinding
import com.quaranix.postit.databinding.ItemLinkedServiceHeaderBinding
import com.quaranix.postit.databinding.ItemLinkedServiceLinkButtonBinding
import com.quaranix.postit.feature.productlisting.ui.ProductListingClickListener

class GalbeVelAdapter(
    context: Context,
    val lifecycleOwner: androidx.lifecycle.r_2,
    val imageLoader: b6.e_2,
    val clickHandler: GalbeVelResultHandler,
    val viewTracker: BackgroundExecutor
) : DiffItemAdapter<LinkedServiceItem>(context), DividerRules {

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> ItemFrame(
                ItemLinkedServiceHeaderBinding.inflate(inflater, parent, false)
            )
            VIEW_TYPE_LINK_BUTTON -> ResolutionInfo(
                ItemLinkedServiceLinkButtonBinding.inflate(inflater, parent, false)
            ).also {
                // Code 4 tells the shared click listener that this is a link button and not an
                // account row.
                it.button.setOnClickListener(ProductListingClickListener(this, 4, it))
            }
            VIEW_TYPE_SERVICE_INFO -> ActionViewHolder(
                ItemLinkedServiceDescriptionBinding.inflate(inflater, parent, false)
            )
            VIEW_TYPE_ACCOUNT -> LinkedServiceViewHolder(
                ItemLinkedServiceBinding.inflate(inflater, parent, false), lifecycleOwner, imageLoader
            ).also {
                (it.item.inflated as Button).setOnClickListener(ProductListingClickListener(this, 3, it))
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun getDividerType(coldViewHolder: RecyclerView.ViewHolder): Int {
        // Only a header that is not at position 0 gets divider type 1, so no divider is drawn
        // above the first header.
        return when (coldViewHolder as BaseViewHolder) {
            is ItemFrame -> if (coldViewHolder.bindingAdapterPosition > 0) 1 else 0
            is LinkedServiceViewHolder -> 0
            is ActionViewHolder -> 0
            is ResolutionInfo -> 0
        }
    }

    override fun getChangePayload(oldItem: LinkedServiceItem, newItem: LinkedServiceItem): Any? =
        oldItem.buildChangePayload(newItem)

    /**
     * The when is exhaustive over the sealed item class, so adding an item subclass means adding a
     * view type here and a holder in createNewViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is HeaderItem -> VIEW_TYPE_HEADER
        is AccountItem -> VIEW_TYPE_ACCOUNT
        is ServiceInfo -> VIEW_TYPE_SERVICE_INFO
        is LinkedServiceItem.LinkButton -> VIEW_TYPE_LINK_BUTTON
    }

    override fun handlePayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val coldHolder = holder as BaseViewHolder
        // The base class handles payloads first; the link button change then rebinds with
        // animation instead of doing a full rebind.
        super.handlePayloads(coldHolder, position, payloads)
        payloads.forEach {
            // Only the LinkButtonChanged payload is handled here, and it assumes the holder at
            // this position is a link button holder.
            if (it == LinkButtonChanged) {
                (coldHolder as ResolutionInfo).bind(getItem(position) as LinkedServiceItem.LinkButton, animate = true)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val coldViewHolder = holder as BaseViewHolder
        when (val item = getItem(position)) {
            is HeaderItem -> (coldViewHolder as ItemFrame).label.run {
                // The icon goes on the start side, so it follows the layout direction; the other
                // three sides are left empty.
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
                // The bound account is stored on the holder so that a click later knows which
                // account it applies to.
                linkedAccount = item
                when (item) {
                    is TrelloAccountItem -> {
                        bindAvatar(item.image)
                        (this.item.binding.primaryView as WatchableTextView).text =
                            item.fullName
                                ?: itemView.context.getText(R.string.galbeVel_anonymousTrelloAccount_label)
                        (this.item.binding.secondaryView as WatchableTextView).text = item.username
                    }
                    is MiroItem -> {
                        bindAvatar(item.image)
                        (this.item.binding.primaryView as WatchableTextView).text = item.teamName
                            ?: itemView.context.getText(R.string.galbeVel_anonymousMiroTeam_label)
                        (this.item.binding.secondaryView as WatchableTextView).text = item.userName
                    }
                    is LucidItem -> {
                        // Lucid items have no image, so a fixed avatar drawable is set every time;
                        // reused holders never keep another account's image.
                        this.item.avatarView.setImageResource(R.drawable.linked_service_avatar)
                        (this.item.binding.primaryView as WatchableTextView).text = item.fullName
                            ?: itemView.context.getText(R.string.galbeVel_anonymousLucidAccount_label)
                        (this.item.binding.secondaryView as WatchableTextView).text = item.username
                    }
                }
            }
            is ServiceInfo -> (coldViewHolder as ActionViewHolder).run {
                // The item is kept on the holder for its action button to use.
                this.item = item
                label.setText(
                    when (item.service) {
                        GalbeVelViewModel.Service.TRELLO -> R.string.galbeVel_trelloServiceInfo_text
                        GalbeVelViewModel.Service.MIRO -> R.string.galbeVel_miroServiceInfo_text
                        GalbeVelViewModel.Service.LUCID -> R.string.galbeVel_lucidServiceInfo_text
                    }
                )
                // Without an about link the button is hidden and takes up no space.
                actionButton.visibility = if (item.aboutUri != null) View.VISIBLE else View.GONE
            }
            is LinkedServiceItem.LinkButton -> (coldViewHolder as ResolutionInfo).bind(item, animate = false)
        }
    }

    private companion object {
        /**
         * These values are only used inside this adapter; each must stay distinct because
         * createNewViewHolder switches on them.
         */
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_ACCOUNT = 2
        const val VIEW_TYPE_SERVICE_INFO = 3
        const val VIEW_TYPE_LINK_BUTTON = 4
    }
}
