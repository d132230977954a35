/*
 * Holds a possibly null Miro API error. Equality and the hash depend on that error alone, and a
 * null error hashes to 0.
 */
package app.result

import com.quaranix.postit.feature.miro.api.MiroApiError

/**
 * An error returned by the Miro API.
 */
class ErrorResult(val error: MiroApiError<*>?) : MiroApiResult() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorResult) return false
        if (error != other.error) return false
        return true
    }

    override fun hashCode(): Int {
        return error.hashCode()
    }

    override fun toString(): String = "Error(error=$error)"
}
