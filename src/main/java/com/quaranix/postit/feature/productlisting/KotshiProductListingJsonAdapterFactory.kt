/*
 * Supplies Moshi with Kotshi adapters for FixedNoteSize and the ProductListingJson types, matched
 * by raw class. Moshi asks this factory for each requested type and moves to its next factory when
 * the result is null. Adapters for types with nested fields receive moshi to resolve them, and the
 * others are built without it. Every matching call constructs a new adapter instance.
 */
package com.quaranix.postit.feature.productlisting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

object KotshiProductListingJsonAdapterFactory : JsonAdapter.Factory {

	override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
		// getRawType drops type arguments, so a parameterized type is matched by its outer class
		// only.
		val rawType: Class<*> = Types.getRawType(type)
		// A qualified type never gets these adapters. This check runs before any class match, so
		// other factories handle it.
		if (!annotations.isEmpty()) {
			return null
		}
		if (rawType == FixedNoteSize::class.java) {
			return KotshiFixedNoteSizeJsonAdapter(moshi)
		}
		if (rawType == ProductListingRepositoryImpl.ProductListingJson::class.java) {
			return KotshiProductListingRepositoryImpl_ProductListingJsonJsonAdapter(moshi)
		}
		if (rawType == ProductListingRepositoryImpl.ProductListingJson.Badge::class.java) {
			return KotshiProductListingRepositoryImpl_ProductListingJson_BadgeJsonAdapter()
		}
		if (rawType == ProductListingRepositoryImpl.ProductListingJson.Banner::class.java) {
			return KotshiProductListingRepositoryImpl_ProductListingJson_BannerJsonAdapter()
		}
		if (rawType == ProductListingRepositoryImpl.ProductListingJson.Product::class.java) {
			return KotshiProductListingRepositoryImpl_ProductListingJson_ProductJsonAdapter(moshi)
		}
		if (rawType == ProductListingRepositoryImpl.ProductListingJson.Product.Notes::class.java) {
			return KotshiProductListingRepositoryImpl_ProductListingJson_Product_NotesJsonAdapter(moshi)
		}
		if (rawType == ProductListingRepositoryImpl.ProductListingJson.Product.Retailer::class.java) {
			return KotshiProductListingRepositoryImpl_ProductListingJson_Product_RetailerJsonAdapter(moshi)
		}
		if (rawType == ProductListingRepositoryImpl.ProductListingJson.Product.Unknown::class.java) {
			return KotshiProductListingRepositoryImpl_ProductListingJson_Product_UnknownJsonAdapter()
		}
		if (rawType == ProductListingRepositoryImpl.ProductListingJson.RetailerInfo::class.java) {
			return KotshiProductListingRepositoryImpl_ProductListingJson_RetailerInfoJsonAdapter()
		}
		// Unlisted types fall through to Moshi's remaining factories.
		return null
	}
}
