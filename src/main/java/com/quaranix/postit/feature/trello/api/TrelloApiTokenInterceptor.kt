/*
 * Appends the configured key as a "key" query parameter to requests whose host matches the Trello
 * host. Requests to any other host pass through unchanged.
 */
package com.quaranix.postit.feature.trello.api

import app.network2.AppInterceptor
import okhttp3.Interceptor
import okhttp3.Response

internal class TrelloApiTokenInterceptor(
	private val host: String,
	private val key: String,
) : AppInterceptor {

	override fun intercept(chain: Interceptor.Chain): Response {
		// The host comparison is exact, so subdomains get no key. A URL that already has a key
		// gets a second one.
		val request = if (chain.request().url.host != host) chain.request()
		else chain.request().newBuilder().url(
			chain.request().url.newBuilder().addQueryParameter("key", key).build()
		).build()
		return chain.proceed(request)
	}
}
