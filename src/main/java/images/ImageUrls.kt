package images

import android.content.Context
import android.content.res.Configuration
import app.product.ImageRef
import okhttp3.HttpUrl

private val placeholder = Regex("\\{(\\w+)\\}")

/**
 * The URL of a listing image: its link resolved against the base URL, with the placeholders
 * {density} (the screen's density bucket), {theme} ("-night" in dark mode) and {size} (the shown
 * size in pixels for [size] dp) filled in; another placeholder is an error.
 */
fun ImageRef.toUrl(context: Context, size: Int): HttpUrl {
    val metrics = context.resources.displayMetrics
    val night = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    val resolved = placeholder.replace(link) { match ->
        when (val name = match.groupValues[1]) {
            "density" -> when {
                metrics.densityDpi <= 160 -> "mdpi"
                metrics.densityDpi <= 240 -> "hdpi"
                metrics.densityDpi <= 320 -> "xhdpi"
                metrics.densityDpi <= 480 -> "xxhdpi"
                else -> "xxxhdpi"
            }
            "theme" -> if (night) "-night" else ""
            "size" -> (size * metrics.density).toInt().toString()
            else -> throw AssertionError("Unknown placeholder $name")
        }
    }
    return baseUrl.resolve(resolved) ?: throw IllegalArgumentException("Invalid image link $resolved")
}
