/*
 * Holds one highlighted feature's title and description from JSON, with artwork attached
 * separately and never serialized.
 */
package com.quaranix.postit.feature.whatsnew.adapter

import android.graphics.drawable.Drawable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WhatsNewItemData(
    val title: String,
    val description: String,
) {
    @Transient
    var artwork: Drawable? = null
}
