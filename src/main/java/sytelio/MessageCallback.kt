package sytelio

import android.os.Handler
import android.os.Message

class MessageCallback(
    private val handler: CanvasTouchHandler
) : Handler.Callback {
    /**
     * The early return for other message codes keeps them for other callbacks.
     */
    @Suppress("ReturnCount")
    override fun handleMessage(msg: Message): Boolean {
        // Only message 1 is handled, and only while the handler is flinging.
        if (msg.what != 1) {
            return false
        }

        // Returning false while not flinging leaves the message unhandled.
        return when {
            handler.flinging -> {
                handler.settleScroll()
                true
            }
            else -> false
        }
    }
}
