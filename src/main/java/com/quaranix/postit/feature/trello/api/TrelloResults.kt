/*
 * Reports non-success Trello results to ErrorReporter, and maps success bodies while passing
 * errors through untouched.
 */
package com.quaranix.postit.feature.trello.api

import app.content.ErrorReporter
import timber.log.Timber

internal fun <E : TrelloApi.EndpointSpecificError> TrelloApi.Result<*, E>.log(message: String? = null) {
	val e = when (this) {
		is TrelloApi.Result.Success -> return
		is TrelloApi.Result.Failure -> exception
		is TrelloApi.Result.ApiError -> {
			(this as? TrelloApi.Result.ApiError.Unknown)?.body?.let { Timber.d(it) }
			// ApiError holds no exception, so one is built from its name. Unknown errors also log
			// their raw body at debug level.
			TrelloApiError(this.name)
		}
	}
	// The message falls back from the caller's text to the exception message, then to "Unknown
	// error".
	ErrorReporter.report(e, message ?: e.message ?: "Unknown error")
}

internal inline fun <R1, R2, E : TrelloApi.EndpointSpecificError> TrelloApi.Result<out R1, out E>.map(
	mapper: (R1) -> R2,
): TrelloApi.Result<R2, E> {
	// The mapper runs only on Success. Failure and ApiError carry no body, so they are returned as
	// they are.
	return when (this) {
		is TrelloApi.Result.Success -> TrelloApi.Result.Success(mapper(body))
		is TrelloApi.Result.Failure -> this
		is TrelloApi.Result.ApiError -> this
	}
}
