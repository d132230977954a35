/*
 * Wires the Trello API into Hilt. It binds the API and token-deleter implementations, builds the
 * Retrofit client and Moshi instance, and adds a key-appending interceptor to the AppInterceptor
 * set. The base URL comes from a system property, with the public Trello endpoint as the default.
 * Retrofit and the interceptor's host check read that URL, so they point at the same server when
 * the property is set before either is created.
 */
package com.quaranix.postit.feature.trello.api

import app.json.HttpUrlAdapter
import app.network2.AppInterceptor
import app.network2.BitmapConverterFactory
import app.network2.EnumStringConverterFactory
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import javax.inject.Singleton
import json.retrofit.MoshiConverterFactory
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import com.squareup.moshi.Moshi

@Module
@InstallIn(SingletonComponent::class)
abstract class TrelloApiModule {

	/**
	 * Scoped as a singleton, so every injection of TrelloApi shares one TrelloApiImpl.
	 */
	@Binds @Singleton
	internal abstract fun bindTrelloApi(impl: TrelloApiImpl): TrelloApi

	@Binds
	abstract fun bindTrelloTokenDeleter(impl: WorkManagerTokenCleaner): TrelloTokenDeleter

	companion object {

		/**
		 * Read again on every access, not cached. For example, a test that sets BASE_URL_PROPERTY
		 * before the singletons are built redirects both Retrofit and the interceptor.
		 */
		private val TRELLO_BASE_URL: HttpUrl
			get() = System.getProperty(BASE_URL_PROPERTY, "https://api.trello.com/1/").toHttpUrl()

		/** Setting that points the API at a server (tests: the replacement server on this machine). */
		const val BASE_URL_PROPERTY = "postit.trello.baseUrl"

		/**
		 * Retrofit asks converter factories in the order they are added. The Bitmap and
		 * enum-string converters therefore get the first chance before Moshi handles the remaining
		 * types.
		 */
		@Provides @Singleton
		fun provideRetrofit(
			okhttp: OkHttpClient,
			moshi: Moshi,
		) = Retrofit.Builder()
			.client(okhttp)
			.baseUrl(TRELLO_BASE_URL)
			.validateEagerly(false)
			.addConverterFactory(BitmapConverterFactory)
			.addConverterFactory(EnumStringConverterFactory)
			.addConverterFactory(MoshiConverterFactory(moshi))
			.build()

		@Provides @Singleton
		fun provideMoshi() = Moshi.Builder()
			.add(TrelloMoshiAdapterFactory.instance)
			.add(HttpUrlAdapter)
			.build()

		/**
		 * Adds this interceptor to the AppInterceptor set and passes only the host part of the
		 * URL, for example api.trello.com for the default.
		 */
		@Provides @IntoSet
		fun provideTrelloApiTokenInterceptor(
			config: TrelloApiConfig,
		): AppInterceptor {
			return TrelloApiTokenInterceptor(TRELLO_BASE_URL.host, config.key)
		}
	}
}
