package app.threading

/** Fails a threading assertion that the caller found broken. */
object Assertions {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}
