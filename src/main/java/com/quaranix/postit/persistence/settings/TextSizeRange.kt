/*
 * Holds three text sizes that must be positive, finite and non-decreasing (minSize ≤
 * sizeForWordBreak ≤ maxSize). Construction fails otherwise: (12, 16, 24) is accepted, (12, 10,
 * 24) throws.
 */
package com.quaranix.postit.persistence.settings

import androidx.annotation.Keep

@Keep
data class TextSizeRange(
    val minSize: Float,
    val sizeForWordBreak: Float,
    val maxSize: Float,
) {
    init {
        require(minSize > 0f) { "from must be > 0, was $minSize" }
        require(sizeForWordBreak >= minSize) { "mid must be >= from, was $sizeForWordBreak (from was $minSize)" }
        require(maxSize >= sizeForWordBreak) {
            "maxSize must be >= sizeForWordBreak, was $maxSize (sizeForWordBreak was $sizeForWordBreak)"
        }
        // The ordering checks already reject NaN, since NaN comparisons are false, so these mainly
        // catch infinities such as maxSize = +Infinity.
        require(minSize.isFinite()) { "from must be finite, was $minSize" }
        require(sizeForWordBreak.isFinite()) { "sizeForWordBreak must be finite, was $sizeForWordBreak" }
        require(maxSize.isFinite()) { "maxSize must be finite, was $maxSize" }
    }
}
