/*
 * A sealed set of failures a Miro API call can report: an endpoint's own error of type E, an
 * unmatched status and error code, an invalid token, or rate limiting. The variants that carry no
 * endpoint error use Nothing, so the covariant E lets them stand in for any MiroApiError<E>.
 * toString returns name.
 */
package com.quaranix.postit.feature.miro.api

sealed class MiroApiError<out E : MiroApiMarker> {

    abstract val name: String

    override fun toString(): String = name

    data class EndpointSpecific<E : MiroApiMarker>(
        val error: E,
    ) : MiroApiError<E>() {
        /**
         * The name is the JVM class name of the wrapped error, so two errors of the same class
         * print identically.
         */
        override val name: String
            get() = error.javaClass.name
    }

    data class Unknown(
        val statusCode: Int,
        val errorCode: String?,
    ) : MiroApiError<Nothing>() {
        override val name: String
            get() = "Unknown($statusCode - $errorCode)"
    }

    object InvalidToken : MiroApiError<Nothing>() {
        override val name: String
            get() = "InvalidToken"
    }

    object RateLimited : MiroApiError<Nothing>() {
        override val name: String
            get() = "RateLimited"
    }
}
