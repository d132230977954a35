/*
 * Wraps a failed update's exception as an UpdateResult. Equality and hash code depend only on that
 * exception, so two results match exactly when their exceptions are equal.
 */
package app.content

class ErrorResult(val exception: Exception) : UpdateResult() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorResult) return false

        if (exception != other.exception) return false

        return true
    }

    override fun hashCode(): Int {
        return exception.hashCode()
    }

    override fun toString(): String {
        return "Error(exception=$exception)"
    }
}
