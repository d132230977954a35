package com.quaranix.postit.feature.lucid.api

import app.lucid.LucidAuthConfig
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import json.retrofit.MoshiConverterFactory
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object LucidApiModule {

    /** Setting that points the API at a server (tests: the replacement server on this machine). */
    const val BASE_URL_PROPERTY = "postit.lucid.baseUrl"

    /** Placeholders, as LucidAuthConfig shows them: the app's Lucid client is not had here. */
    const val CLIENT_ID = "YOUR_CLIENT_ID"
    const val CLIENT_SECRET = "YOUR_CLIENT_SECRET"

    val LUCID_BASE_URL: HttpUrl
        get() = System.getProperty(BASE_URL_PROPERTY, "https://api.lucid.co/").toHttpUrl()

    @Provides @Singleton
    fun provideLucidApi(okhttp: OkHttpClient, config: LucidAuthConfig): LucidApi = LucidApiImpl(
        Retrofit.Builder()
            .client(okhttp)
            .baseUrl(LUCID_BASE_URL)
            .addConverterFactory(MoshiConverterFactory(Moshi.Builder().build()))
            .build(),
        config
    )
}
