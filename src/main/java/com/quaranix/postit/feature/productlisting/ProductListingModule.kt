package com.quaranix.postit.feature.productlisting

import android.net.Uri
import app.json.HttpUrlAdapter
import app.json.NullOnErrorFactory
import app.json.PlatformTypeAdapter
import app.json.QualifiedJsonAdapterFactory
import app.product.Colors
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.HttpUrl

@Module
@InstallIn(SingletonComponent::class)
internal abstract class ProductListingModule {

    companion object {
        /**
         * Moshi for the catalogue JSON only: image base URLs, retailer links, note colours, and the
         * products list that skips entries it cannot read.
         */
        @Provides
        @ProductListingSpecific
        fun provideMoshi(): Moshi = Moshi.Builder()
            .add(HttpUrl::class.java, HttpUrlAdapter)
            .add(Uri::class.java, PlatformTypeAdapter.URI)
            .add(Colors::class.java, NoteColorsJsonAdapter)
            .add(QualifiedJsonAdapterFactory.skipNullsFactory)
            .add(NullOnErrorFactory.FACTORY)
            .add(ProductListingJsonAdapterFactory)
            .build()
    }
}
