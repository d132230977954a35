/*
 * Empty final holder class with no fields or methods.
 */
package com.quaranix.postit.feature.productlisting;

public final class HiltWrapper_ProductListingModule {
}
