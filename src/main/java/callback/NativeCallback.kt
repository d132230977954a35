package callback

/**
 * The handler that PostitCaptureSdk.install takes and keeps: it is handed what the native capture
 * engine throws.
 */
typealias NativeCallback = (Throwable) -> Any?
