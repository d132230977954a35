package app.result

/**
 * The error is private, so equals, hashCode and toString are the only ways it shows outside the
 * class.
 */
class FailureResult(private val error: Throwable) : ResponseResult() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FailureResult) return false
        if (error != other.error) return false
        return true
    }

    /**
     * Consistent with equals, which compares nothing but the error.
     */
    override fun hashCode(): Int {
        return error.hashCode()
    }

    override fun toString(): String {
        return "Failure(error=$error)"
    }
}
