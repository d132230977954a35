package app.result

/**
 * A call that failed before any response came back, and the error it failed with.
 */
class FailureResult(val error: Throwable) : ResponseResult() {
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
