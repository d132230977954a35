package errors

/**
 * The bonAppUtils library's hook for non-fatal errors: the application sets [reporter] when it
 * starts.
 */
object ErrorReporting {
    @JvmStatic
    @Volatile
    var reporter: ((Throwable) -> Unit)? = null
}
