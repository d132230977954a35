/*
 * A Dagger module that binds the Miro API interfaces to their implementations and provides the
 * singleton Moshi and Retrofit instances used to reach the API. The base URL comes from a system
 * property, and when that property is unset it falls back to the public endpoint. Retrofit is
 * built on the injected OkHttpClient, with Moshi configured with extra adapters and factories.
 */
package com.quaranix.postit.feature.miro.api

import app.event.MoshiBuilder
import app.json.QualifiedJsonAdapterFactory
import app.json.HttpUrlAdapter
import app.network2.BitmapConverterFactory
import app.network2.EnumStringConverterFactory
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import json.retrofit.MoshiConverterFactory
import com.squareup.moshi.Moshi
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

@Module
abstract class MiroApiModule {

    @Binds
    abstract fun bindMiroTokenDeleter(impl: MiroTokenCleanupScheduler): MiroRequestMarker

    @Binds
    abstract fun bindMiroApi(impl: MiroApiImpl): MiroApi

    companion object {
        /**
         * The getter runs on every access, so the property is read when provideRetrofit first
         * runs. toHttpUrl throws IllegalArgumentException on a malformed value.
         */
        val MIRO_BASE_URL: HttpUrl
            get() = System.getProperty(BASE_URL_PROPERTY, "https://api.miro.com/").toHttpUrl()

        /** Setting that points the API at a server (tests: the replacement server on this machine). */
        const val BASE_URL_PROPERTY = "postit.miro.baseUrl"

        @Provides
        @Singleton
        fun provideMoshi(): Moshi = MoshiBuilder {
            add(HttpUrl::class.java, HttpUrlAdapter)
            add(QualifiedJsonAdapterFactory.enumFactory)
            add(QualifiedJsonAdapterFactory.hexColorFactory)
            add(MiroRequestsFactory.INSTANCE)
        }

        @Provides
        @Singleton
        fun provideRetrofit(okhttp: OkHttpClient, moshi: Moshi): Retrofit {
            return Retrofit.Builder()
                .client(okhttp)
                .baseUrl(MIRO_BASE_URL)
                .validateEagerly(false)
                .addConverterFactory(EnumStringConverterFactory)
                .addConverterFactory(BitmapConverterFactory)
                .addConverterFactory(MoshiConverterFactory(moshi))
                .build()
        }
    }
}
