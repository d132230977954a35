package app.export2

import com.quaranix.postit.feature.miro.api.MiroApiError

/**
 * Wraps a MiroApiError as an exception whose message is the error's string form.
 */
class MiroApiException(val error: MiroApiError<*>) : Exception(
    /* message = */error.toString(),
)
