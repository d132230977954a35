package com.quaranix.postit.common.ui.transition

import androidx.transition.Transition

/**
 * A base class for animating a thumbnail to a board
 */
abstract class ThumbnailToBoardTransition : Transition()
