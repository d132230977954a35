package com.quaranix.postit.common.ui.transition

import androidx.transition.a_2

/**
 * A base class for animating a thumbnail to a board
 */
abstract class ThumbnailToBoardTransition : a_2()
