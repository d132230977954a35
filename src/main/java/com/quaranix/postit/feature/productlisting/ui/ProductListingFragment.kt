/*
 * Shows a product listing as a grid in a RecyclerView, fed by the view model's productListing
 * flow, and lets the user select a product, open a retailer's purchase link or email support.
 * onViewCreated builds the adapter only once. It then sets up a GridLayoutManager whose column
 * count is fixed from the measured width on the first global layout, plus a span lookup that sizes
 * the banner, product and contact items. The listing collector waits for that column count before
 * it binds items and attaches the adapter. The adapter holds the selection and reports changes
 * back, which toggles a back-press callback that clears it. The view model's session is ended when
 * the user leaves through a link, through email, or by sending the app to the background.
 */
package com.quaranix.postit.feature.productlisting.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.net.toUri
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import com.quaranix.postit.feature.productlisting.databinding.FragmentProductListingBinding
import dagger.hilt.android.AndroidEntryPoint
import changes.rebindRequests
import clicks.setOnClickListener
import extensions.setUpNavigation
import fragments.addBackPressedCallback
import images.toUrl
import intents.toLaunchIntent
import appsupport.AppLocaleManager as LocaleHelper
import app.ui2.viewBinding
import app.product.ListingRow
import app.product.Notes
import app.product.Retailer
import timber.log.Timber
import views.doOnGlobalLayout
import views.findViewUnder
import views.setUpEdgeToEdge
import views.showToast
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.ceil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ProductListingFragment : Hilt_ProductListingFragment(), ProductListingAdapter.Callback {
    private val viewModel: ProductListingViewModel by viewModels()
    private val binding: FragmentProductListingBinding by viewBinding<FragmentProductListingBinding>(FragmentProductListingBinding::inflate)

    @Inject
    lateinit var localeHelper: LocaleHelper

    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * A back press clears the selection instead of leaving the screen; onSelectedProductChanged
     * keeps this callback enabled only while a product is selected.
     */
    private val deselectProduct = addBackPressedCallback {
        adapter.setSelectedProduct(productId = null)
    }

    private lateinit var adapter: ProductListingAdapter

    init {
        // Creates the view model as soon as the fragment is created
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // The observer removes itself so it runs only once, and the bare viewModel read
                // forces the lazy viewModels() delegate to resolve.
                lifecycle.removeObserver(this)
                viewModel
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        // The enter transition starts once the first listing has been handled below, or after 500
        // ms, whichever comes first.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)

        // The adapter is a fragment field, so it survives view recreation and is built only on the
        // first call.
        if (!this::adapter.isInitialized) {
            adapter = ProductListingAdapter(
                context = binding.recyclerView.context,
                localeHelper = localeHelper,
                imageLoader = imageLoader,
                savedStateRegistry = savedStateRegistry,
                lifecycleOwner = this,
                callback = this
            )
        }

        val itemMargin = resources.getDimensionPixelOffset(R.dimen.productListing_horizontalItemMargin)
        // Starts with one column; the global layout callback below replaces this once the width is
        // known.
        val layoutManager = GridLayoutManager(binding.recyclerView.context, 1)
        val sizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The contact item's minimum width in pixels is MIN_CONTACT_WIDTH sp converted to
            // pixels, plus the item margin on both sides.
            private val minContactWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                MIN_CONTACT_WIDTH,
                view.resources.displayMetrics
            ) + itemMargin * 2

            // The collector sets this before it calls setItems, so lookups during the next layout
            // see the current product count.
            var productCount: Int = 0

            // The banner always fills a whole row and each product takes one column.
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItem(position)) {
                    is ProductListingItem.Banner -> layoutManager.spanCount
                    is ProductListingItem.Notes -> 1
                    ProductListingItem.Contact -> {
                        val recyclerView = binding.recyclerView
                        val availableContactWidth =
                            recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
                        // A full row after the products: the contact item spans it entirely
                        if (productCount % layoutManager.spanCount == 0) {
                            layoutManager.spanCount
                        } else {
                            // For example, with 3 columns, 900 px available and a 400 px minimum:
                            // 400*3/900 = 1.33, which rounds up to 2 spans. A zero width gives
                            // Infinity, which toInt turns into Int.MAX_VALUE, and that is then
                            // clamped to the full row.
                            val suggestedSize = ceil(minContactWidth * layoutManager.spanCount / availableContactWidth)
                                .toInt()
                            suggestedSize.coerceIn(1, layoutManager.spanCount)
                        }
                    }
                }
            }
        }
        layoutManager.spanSizeLookup = sizeLookup

        binding.toolbar.setUpNavigation()
        binding.toolbar.setUpEdgeToEdge(consume = false)
        binding.recyclerView.setUpEdgeToEdge(scroll = false)
        binding.recyclerView.layoutManager = layoutManager
        // Watches touches without consuming them, so taps on empty space can clear the selection.
        binding.recyclerView.addOnItemTouchListener(
            object : GestureDetector.SimpleOnGestureListener(), RecyclerView.OnItemTouchListener {

                private val gestureDetector = GestureDetector(requireContext(), this)
                private var handleTap = false

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        // Taps outside of any clickable view deselect the product
                        handleTap = rv.findViewUnder(e.x, e.y, Int.MAX_VALUE) { it.isClickable } == null
                    }
                    // Every event goes to the detector so it can recognise a tap, and returning
                    // false leaves the RecyclerView and its children handling the touch as usual.
                    gestureDetector.onTouchEvent(e)
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

                // Clears the selection only when the ACTION_DOWN landed outside every clickable
                // view.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    if (handleTap) {
                        adapter.setSelectedProduct(productId = null)
                    }
                    return handleTap
                }
            }
        )

        // A click on the RecyclerView itself, rather than on an item, also clears the selection.
        binding.recyclerView.setOnClickListener(viewLifecycleOwner) {
            adapter.setSelectedProduct(productId = null)
        }

        // Completed once the column count has been derived from the real width, so the first bind
        // never lays out with the placeholder single column; later completions are no-ops.
        val hasSetSpanCount = CompletableDeferred<Unit>()
        binding.recyclerView.doOnGlobalLayout {
            // For example, 1000 px of content width and a 300 px minimum product width give 3
            // columns; a width narrower than one product still gets 1.
            val minProductWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                MIN_PRODUCT_WIDTH,
                resources.displayMetrics
            ) + itemMargin * 2
            (this.layoutManager as GridLayoutManager).spanCount =
                ((width - paddingLeft - paddingRight) / minProductWidth).toInt().coerceAtLeast(1)
            hasSetSpanCount.complete(Unit)
        }

        viewCreatedScope.launch {
            // Ensures the postponed enter transition is released only on the first emission.
            var startTransition = true
            viewModel.productListing.collect { productListing ->
                ensureActive()

                Timber.i("Got ${productListing?.products?.size ?: 0} products")
                // A null listing closes the whole activity rather than showing an empty grid.
                if (productListing == null) {
                    Timber.i("Finishing due to a lack of products")
                    activity?.finish()
                    return@collect
                }

                // Must run before setItems so the contact item's span reflects the new product
                // count.
                sizeLookup.productCount = productListing.products.size

                hasSetSpanCount.await()
                // Items are ordered as an optional banner, then one item per product, then the
                // contact item last.
                adapter.setItems(
                    productListing.banner?.let { banner ->
                        listOf(element = ProductListingItem.Banner(banner))
                    }.orEmpty() +
                        productListing.products.map(::toProductListingItem) +
                        listOf(ProductListingItem.Contact),
                )

                // The adapter is attached only after items and the column count are ready, and
                // only once.
                if (binding.recyclerView.adapter == null) {
                    binding.recyclerView.adapter = adapter
                }

                // Preload the retailer logos
                productListing.products.asSequence()
                    .flatMap { product ->
                        when (product) {
                            is Notes -> product.retailers
                        }
                    }
                    .map { retailer -> retailerLogoUrl(retailer) }
                    .distinct()
                    .forEach { url ->
                        imageLoader.execute(
                            ImageRequest.Builder(requireContext())
                                .data(url)
                                .memoryCachePolicy(CachePolicy.DISABLED)
                                .build()
                        )
                    }

                // Coil's execute suspends until each request finishes. So on the first emission
                // the transition starts only after every distinct logo has been fetched, with
                // memory caching off, unless the 500 ms timeout fires first.
                if (startTransition) {
                    startPostponedEnterTransition()
                    startTransition = false
                }
            }
        }

        viewCreatedScope.launch {
            // Each true emission rebinds every item with PAYLOAD_REBIND; false values are filtered
            // out.
            requireContext().rebindRequests()
                .filter { enabled -> enabled }
                .collect {
                    adapter.notifyItemRangeChanged(0, adapter.itemCount, BaseRecyclerAdapter.PAYLOAD_REBIND)
                }
        }
    }

    override fun onSelectedProductChanged(productId: String?) {
        // The adapter calls this; a non-null id means something is selected, so back should
        // deselect it.
        deselectProduct.isEnabled = productId != null
    }

    override fun onProductClicked(product: ListingRow) {
        analytics.logProductTapped((product as Notes).id)
        // Tapping a product makes it the adapter's selected product.
        when (product) {
            is Notes -> adapter.setSelectedProduct(product.id)
        }
    }

    override fun onRetailerClicked(product: ListingRow, retailer: Retailer) {
        analytics.logRetailerTapped((product as Notes).id, retailer.id)
        // The session ends before the browser opens. If no activity can take the ACTION_VIEW
        // intent and startActivity throws, a toast is shown instead. The selection is cleared
        // either way.
        viewModel.endSession(reason = "opened-product")
        context?.let { context ->
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, retailer.purchaseUri).toLaunchIntent())
            } catch (e: Exception) {
                requireContext().showToast(R.string.common_noBrowserFoundError_title)
            }
        }
        adapter.setSelectedProduct(productId = null)
    }

    override fun onContactClicked() {
        analytics.logContactTapped()
        viewModel.endSession(reason = "contact")
        val subject = getString(R.string.productListing_contactEmailSubject_label)
        // The subject is sent both URI-encoded in the mailto query and as EXTRA_SUBJECT; a failed
        // launch shows a toast.
        val intent = Intent(Intent.ACTION_SENDTO, "mailto:support@mail.example?subject=${Uri.encode(subject)}".toUri())
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        context?.let { context ->
            try {
                context.startActivity(intent.toLaunchIntent())
            } catch (e: Exception) {
                requireContext().showToast(R.string.productListing_noEmailClientFoundError_label)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The session ends only when the screen stays in place but the app stops, not when the
        // fragment is removed or the activity is recreated for a configuration change.
        if (!isRemoving && !requireActivity().isChangingConfigurations) {
            viewModel.endSession(reason = "app-inactivated")
        }
    }

    private fun toProductListingItem(product: ListingRow): ProductListingItem {
        // The when covers Notes, the one row type handled here, and wraps it as the adapter's
        // Notes item.
        return when (product) {
            is Notes -> ProductListingItem.Notes(product)
        }
    }

    /**
     * Uses the adapter's RETAILER_LOGO_SIZE, so the preloaded URLs are built at that same size.
     */
    private fun retailerLogoUrl(retailer: Retailer) = retailer.logo.toUrl(
        requireContext(), ProductListingAdapter.RETAILER_LOGO_SIZE,
    )

    companion object {
        // Minimum widths in sp; the horizontal item margin is added on both sides after conversion
        // to pixels.
        private const val MIN_PRODUCT_WIDTH = 145f
        private const val MIN_CONTACT_WIDTH = 165f
    }
}
