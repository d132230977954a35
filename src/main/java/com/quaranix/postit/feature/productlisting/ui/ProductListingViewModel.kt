/*
 * Exposes the repository's product listing and times one analytics view session, which starts on
 * construction and ends once, with a reason.
 */
package com.quaranix.postit.feature.productlisting.ui

import app.analytics.AnalyticsTracker as Analytics
import androidx.lifecycle.ViewModel
import app.product.ProductRepository

/**
 * Produces a product listing.
 */
class ProductListingViewModel(
    repository: ProductRepository,
    private val analytics: Analytics
) : ViewModel() {

    val productListing = repository.productListing

    private var hasSessionEnded = false

    init {
        analytics.startTiming("ProductListing-View")
    }

    fun endSession(reason: String) {
        // Only the first call logs, so the later onCleared call does not log a second result.
        if (hasSessionEnded) return
        analytics.logEvent("ProductListing-View", "viewResult" to reason)
        hasSessionEnded = true
    }

    public override fun onCleared() = endSession("done")

}
