package com.quaranix.postit.feature.productlisting

import app.product.FixedSize
import app.product.Size
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Handles our custom types with manually written adapters and falls back to Kotshi for any others.
 */
internal object ProductListingJsonAdapterFactory : JsonAdapter.Factory {
    /**
     * The check for empty annotations lets qualified requests for these types fall through to
     * Kotshi.
     */
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi) = when {
        Types.equals(type, Size::class.java) && annotations.isEmpty() ->
            // Create a `NoteProductSizeAdapter` using the adapter for `FixedSize`
            NoteProductSizeAdapter(moshi.adapter(FixedSize::class.java))
        // FixedSize is served by a wrapper around the FixedNoteSize adapter. The Size adapter
        // above asks for FixedSize and gets this one.
        Types.equals(type, FixedSize::class.java) && annotations.isEmpty() ->
            // Used by `NoteProductSizeAdapter` for structured sizes.
            FixedNoteSizeJsonAdapter(moshi.adapter(FixedNoteSize::class.java))
        else ->
            KotshiProductListingJsonAdapterFactory.create(type, annotations, moshi)
    }
}
