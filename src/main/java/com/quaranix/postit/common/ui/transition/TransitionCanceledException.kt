package com.quaranix.postit.common.ui.transition

import java.util.concurrent.CancellationException

/**
 * An exception that is thrown when a transition animation has been canceled
 */
class TransitionCanceledException : CancellationException()
