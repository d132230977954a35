/*
 * Holds a note's width and height; isFlipped defaults to false when omitted.
 */
package com.quaranix.postit.feature.productlisting

data class FixedNoteSize(
	val w: Float,
	val h: Float,
	val isFlipped: Boolean = false,
)
