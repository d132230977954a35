package errors

/**
 * Where non-fatal errors go: the application sets [reporter] when it starts; errors reported
 * before that are dropped.
 */
object ErrorReporting {
    @JvmStatic
    @Volatile
    var reporter: ((Throwable) -> Unit)? = null

    @JvmStatic
    fun report(throwable: Throwable) {
        reporter?.invoke(throwable)
    }
}
