/*
 * Feeds a RecyclerView with banner, product and contact rows and tracks one selected product id.
 * setSelectedProduct rebinds only the previously selected and newly selected product rows.
 * bindNotes then expands the retailer list on the selected row, and taps leave through Callback.
 * The id is read from and saved to the saved-state registry under one key, so the adapter must be
 * built once that registry can restore state.
 */
package com.quaranix.postit.feature.productlisting.ui

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.SavedStateRegistry
import app.product.Assorted
import app.product.FixedSize
import app.product.ListingRow
import app.product.Retailer
import appsupport.AppLocaleManager
import coil.ImageLoader
import coil.request.ImageRequest
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import com.quaranix.postit.feature.productlisting.databinding.ItemProductListingBannerBinding
import com.quaranix.postit.feature.productlisting.databinding.ItemProductListingContactBinding
import com.quaranix.postit.feature.productlisting.databinding.ItemProductListingNotesBinding
import com.quaranix.postit.feature.productlisting.databinding.ItemProductListingRetailerBinding
import images.toUrl
import java.text.NumberFormat

/**
 * The product listing's rows; one product at a time is selected and shows its retailers. The
 * selection survives the fragment's recreation through [savedStateRegistry].
 */
class ProductListingAdapter(
    context: Context,
    private val localeHelper: AppLocaleManager,
    private val imageLoader: ImageLoader,
    savedStateRegistry: SavedStateRegistry,
    private val lifecycleOwner: LifecycleOwner,
    private val callback: Callback,
) : BaseRecyclerAdapter(context) {

    /**
     * onSelectedProductChanged follows each effective change made through setSelectedProduct. The
     * click methods only report taps.
     */
    interface Callback {
        fun onSelectedProductChanged(productId: String?)

        fun onProductClicked(product: ListingRow)

        fun onRetailerClicked(product: ListingRow, retailer: Retailer)

        fun onContactClicked()
    }

    private var items: List<ProductListingItem> = emptyList()

    /**
     * Consuming removes the saved entry from the registry, so a second read returns null. The
     * result is null when nothing was saved or when no product was selected.
     */
    private var selectedProductId: String? = savedStateRegistry.consumeRestoredStateForKey(STATE_KEY)?.getString(SELECTED_PRODUCT)

    init {
        // The provider saves the current id, null included, at each save. Registering the same key
        // twice on one registry throws, so only one adapter per registry can exist at a time.
        savedStateRegistry.registerSavedStateProvider(STATE_KEY) { bundleOf(SELECTED_PRODUCT to selectedProductId) }
    }

    fun setItems(items: List<ProductListingItem>) {
        this.items = items
        // Every row is rebound. The selection is kept by id, so a product that is still present
        // stays selected, and an id that is absent expands nothing.
        notifyDataSetChanged()
    }

    fun getItem(position: Int): ProductListingItem = items[position]

    override fun getItemCount(): Int = items.size

    /** Selects the product with [productId] (null: none); its retailers show, the others' hide. */
    fun setSelectedProduct(productId: String?) {
        val previous = selectedProductId
        // Passing the current id again does nothing and sends no callback.
        if (previous == productId) return
        selectedProductId = productId
        // Only the old and new rows are rebound. For example, moving from A to B rebinds A to
        // collapse it and B to expand it, while clearing with null rebinds just A.
        items.forEachIndexed { position, item ->
            if (item is ProductListingItem.Notes && (item.product.id == previous || item.product.id == productId)) notifyItemChanged(position)
        }
        callback.onSelectedProductChanged(productId)
    }

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ProductListingItem.Banner -> TYPE_BANNER
        is ProductListingItem.Notes -> TYPE_NOTES
        ProductListingItem.Contact -> TYPE_CONTACT
    }

    /**
     * Any view type other than banner or notes gets a contact holder. Listeners are set once per
     * holder rather than on every bind, so onNotesClicked reads the holder's position at tap time.
     */
    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_BANNER -> ProductListingViewHolder.Banner(ItemProductListingBannerBinding.inflate(inflater, parent, false))
        TYPE_NOTES -> ProductListingViewHolder.Notes(ItemProductListingNotesBinding.inflate(inflater, parent, false)).also { holder ->
            holder.binding.card.setOnClickListener(ProductListingClickListener(holder, 0, this))
        }
        else -> ProductListingViewHolder.Contact(ItemProductListingContactBinding.inflate(inflater, parent, false)).also { holder ->
            holder.binding.actionContact.setOnClickListener(ProductListingClickListener(holder, 1, this))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is ProductListingItem.Banner -> loadImage((holder as ProductListingViewHolder.Banner).binding.image, item.banner.toUrl(context, BANNER_SIZE))
            is ProductListingItem.Notes -> bindNotes(holder as ProductListingViewHolder.Notes, item.product)
            ProductListingItem.Contact -> Unit
        }
    }

    private fun bindNotes(holder: ProductListingViewHolder.Notes, product: app.product.Notes) {
        val binding = holder.binding
        // The formatter is built on each bind for the locale localeHelper picks. Widths and
        // heights therefore follow that locale's digits and separators.
        val numbers = NumberFormat.getInstance(localeHelper.selectLocale())
        binding.title.text = product.name
        binding.description.text = product.description
        binding.size.text = when (val size = product.size) {
            is FixedSize -> resources.getString(R.string.productListing_size_label, numbers.format(size.width), numbers.format(size.height))
            is Assorted -> size.description
        }
        binding.padCount.text = resources.getString(R.string.productListing_padCount_label, product.padCount)
        binding.noteCount.text = resources.getString(R.string.productListing_noteCount_label, product.noteCount)
        // Visibility is reset on each bind, because a recycled view may still carry an earlier
        // product's badge.
        binding.badge.isVisible = product.badge != null
        product.badge?.let { badge ->
            binding.badge.text = badge.text
            binding.badge.setTextColor(badge.textColor)
            binding.badge.backgroundTintList = ColorStateList.valueOf(badge.color)
        }
        binding.noteColors.isVisible = product.colors != null
        // An empty array stands in for missing colours, so a recycled view keeps no dots from an
        // earlier product.
        binding.noteColors.colors = product.colors?.colors ?: IntArray(0)
        loadImage(binding.image, product.image.toUrl(context, PRODUCT_SIZE))

        val selected = product.id == selectedProductId
        binding.card.isChecked = selected
        binding.retailers.isVisible = selected
        // The retailer rows are cleared before every bind. Without this, a recycled card would
        // keep another product's rows, and rebinding would stack duplicates.
        binding.retailers.removeAllViews()
        if (selected) {
            product.retailers.forEachIndexed { index, retailer ->
                val row = ItemProductListingRetailerBinding.inflate(inflater, binding.retailers, true)
                // Each row except the first gets a divider. For example, three retailers show
                // dividers above the second and third rows.
                row.divider.isVisible = index > 0
                row.name.text = retailer.name
                loadImage(row.logo, retailer.logo.toUrl(context, RETAILER_LOGO_SIZE))
                row.root.setOnClickListener { callback.onRetailerClicked(product, retailer) }
            }
        }
    }

    private fun loadImage(view: android.widget.ImageView, url: Any) {
        // The request is tied to lifecycleOwner, so it is held back or cancelled with that
        // lifecycle. The url parameter is typed Any to pass through whatever toUrl returns.
        imageLoader.enqueue(ImageRequest.Builder(context).data(url).lifecycle(lifecycleOwner).target(view).build())
    }

    companion object {
        /** The retailer logo's size in dp, as the screen preloads it. */
        const val RETAILER_LOGO_SIZE = 48
        /**
         * These sizes are passed to toUrl for product images and the banner.
         */
        private const val PRODUCT_SIZE = 145
        private const val BANNER_SIZE = 360
        private const val TYPE_BANNER = 0
        private const val TYPE_NOTES = 1
        private const val TYPE_CONTACT = 2
        /**
         * STATE_KEY must be unique within the registry; SELECTED_PRODUCT is the bundle key stored
         * under it.
         */
        private const val STATE_KEY = "productListing:adapter"
        private const val SELECTED_PRODUCT = "selectedProduct"

        /** A tap on a product's card: the screen decides what selecting it means. */
        @JvmStatic
        fun onNotesClicked(holder: ProductListingViewHolder.Notes, adapter: ProductListingAdapter, view: View) {
            // The position is NO_POSITION when the holder is no longer bound, for example during a
            // removal, and the tap is then dropped.
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            // This only reports the tap; nothing here changes selectedProductId.
            adapter.callback.onProductClicked((adapter.items[position] as ProductListingItem.Notes).product)
        }

        @JvmStatic
        fun onContactClicked(holder: ProductListingViewHolder.Contact, adapter: ProductListingAdapter, view: View) {
            // The contact row carries no data, so no position lookup is needed.
            adapter.callback.onContactClicked()
        }
    }
}

/** The view holders of the listing's rows, each over its item binding. */
sealed class ProductListingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    class Banner(val binding: ItemProductListingBannerBinding) : ProductListingViewHolder(binding.root)

    class Notes(val binding: ItemProductListingNotesBinding) : ProductListingViewHolder(binding.root)

    class Contact(val binding: ItemProductListingContactBinding) : ProductListingViewHolder(binding.root)
}
