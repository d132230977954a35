/*
 * A Miro API result wrapping an exception that is compared and hashed by that throwable. Throwable
 * does not override equals, so two distinct exceptions with the same message are unequal.
 */
package app.result

/**
 * A failure caused by an exception.
 */
class ThrowableResult(val throwable: Throwable) : MiroApiResult() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThrowableResult) return false
        if (throwable != other.throwable) return false
        return true
    }

    override fun hashCode(): Int {
        return throwable.hashCode()
    }

    override fun toString(): String = "Failure(error=$throwable)"
}
