package app.export2

/**
 * Why an export run failed (ExportFailed): the service's token was rejected, there was no
 * network, or anything else.
 */
enum class FailureReason {
    INVALID_TOKEN,
    NO_NETWORK,
    UNKNOWN,
}
