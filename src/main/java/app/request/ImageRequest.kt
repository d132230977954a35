/*
 * Carries every setting of one image load as a data class with value equality and copy: context,
 * bitmap config, target, size and format flags, headers, tags, parameters and dimensions.
 */
package app.request

import android.content.Context
import android.graphics.Bitmap
import coil.target.Target
import okhttp3.Headers

data class ImageRequest constructor(
    val context: Context,
    val config: Bitmap.Config,
    val target: Target,
    val sizeLimit: Int,
    val allowHardware: Boolean,
    val allowRgb565: Boolean,
    val premultiplied: Boolean,
    val tag: String?,
    val headers: Headers,
    val tags: Tags,
    val parameters: Parameters,
    val width: Int,
    val height: Int,
    val scale: Int
)
