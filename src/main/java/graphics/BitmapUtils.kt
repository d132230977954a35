/*
 * Android helpers for contexts, bitmaps and editor info. saveBitmap writes a bitmap to a file on
 * the IO dispatcher. getCompressFormat picks a format by OS level and maker. The context
 * extensions read the theme, fonts, display, permissions, memory class and screen width.
 * rotateBitmap builds a matrix with applyExifTransform and redraws the bitmap into a new one,
 * swapping width and height for sideways orientations. describeBitmap formats a short debug
 * string.
 */
package graphics

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.graphics.Typeface
import android.media.ExifInterface
import android.os.Build
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.annotation.AttrRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.internal.measurement.ResourceUtils
import app.content.DeviceInfo
import app.util3.applyExifTransform
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.shape.MathUtils

/**
 * Dispatches a call on [Dispatchers.IO] which stores the given [bitmap] as a binary stream in the given
 * [file] `compressFormat`, with the given `quality` setting(meaning is depending on `format`).
 */
suspend fun saveBitmap(
    bitmap: Bitmap,
    compressFormat: Bitmap.CompressFormat,
    quality: Int,
    file: File
) {
    // The caller suspends until the write ends, and use closes the stream even if compress throws.
    withContext(Dispatchers.IO) {
        file.outputStream().use { bitmap.compress(compressFormat, quality, it) }
    }
}

@Suppress("DEPRECATION")
internal fun Context.getDisplayCompat(): Display {
    // From API 30 the context's own display is used; older levels fall back to the WindowManager
    // default display, and requireNotNull throws if that service is missing.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        display
    } else {
        requireNotNull(ContextCompat.getSystemService(this, WindowManager::class.java)).defaultDisplay
    }
}

/**
 * Gets the [Typeface] for [fontResId]. Throws if it cannot be retrieved.
 */
fun Context.getFontOrThrow(@FontRes fontResId: Int): Typeface {
    val result = ResourcesCompat.getFont(this, fontResId)
    // A missing font becomes an IllegalArgumentException naming the resource.
    requireNotNull(result) { "Font not found: ${ResourceUtils.resourceName(resources, fontResId)}" }
    return result
}

fun Context.hasLocationPermission(): Boolean {
    // Either fine or coarse location is enough for true.
    return (MathUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) ||
            (MathUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION))
}

/**
 * Branch order matters: API 27 always gives JPEG, API 28 gives JPEG only on Motorola, and the
 * remaining levels below 30 give WEBP; for example API 28 on another maker falls through to WEBP.
 */
internal fun getCompressFormat(): Bitmap.CompressFormat = when {
    android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O_MR1 ->
        Bitmap.CompressFormat.JPEG
    android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P
            && android.os.Build.MANUFACTURER.lowercase()=="motorola" ->
        Bitmap.CompressFormat.JPEG
    android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R ->
        Bitmap.CompressFormat.WEBP
    else -> Bitmap.CompressFormat.WEBP_LOSSY
}

internal fun Context.resolveFloatAttr(
    @AttrRes resId: Int
): Float {
    val realTypedValue = TypedValue()
    // Passing true follows references to the final value; if the attribute resolves to anything
    // other than a float, the require below throws.
    theme.resolveAttribute(
        resId,
        realTypedValue,
        true
    )
    require(realTypedValue.type == TypedValue.TYPE_FLOAT) {
        val resourceName = ResourceUtils.resourceName(resources, resId)
        "Could not resolve attribute $resourceName"
    }
    return realTypedValue.getFloat()
}

fun Context.getMemoryClassBytes(): Long {
    return ContextCompat.getSystemService(this, ActivityManager::class.java)!!.run {
        // Memory classes are in megabytes, so a memoryClass of 256 gives 268435456 bytes;
        // largeMemoryClass is used only when the app's large-heap flag is set.
        1024L * 1024L * (if (applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP != 0)
            largeMemoryClass else memoryClass)
    }
}

fun Context.isLargeScreen(): Boolean {
    // This holds the smallest width in dp, not a density; 600 dp or more counts as large, but
    // Chrome OS never does.
    val density = resources.configuration.smallestScreenWidthDp
    return density >= 600f && !DeviceInfo.isChromeOs
}

internal fun Bitmap.rotateBitmap(orientation: Int): Bitmap {
    // Normal and undefined orientations need no work and return this same instance, not a copy.
    if (orientation == ExifInterface.ORIENTATION_NORMAL
        || orientation == ExifInterface.ORIENTATION_UNDEFINED
    ) {
        return this
    }
    val matrix = Matrix()
    matrix.applyExifTransform(orientation, width, height)
    // A matrix that does nothing also returns the original bitmap.
    if (matrix.isIdentity()) return this

    // These four orientations swap axes, so a 4000x3000 source with ROTATE_90 yields a 3000x4000
    // result.
    val isOrientedSideways = orientation == ExifInterface.ORIENTATION_TRANSPOSE
            || orientation == ExifInterface.ORIENTATION_TRANSVERSE
            || orientation == ExifInterface.ORIENTATION_ROTATE_90
            || orientation == ExifInterface.ORIENTATION_ROTATE_270
    val dstWidth: Int
    val dstHeight: Int
    if (isOrientedSideways) {
        dstWidth = height
        dstHeight = width
    } else {
        dstWidth = width
        dstHeight = height
    }

    // A null config or color space on the source falls back to ARGB_8888 and sRGB.
    val result = Bitmap.createBitmap(
        null,
        dstWidth,
        dstHeight,
        config ?: Bitmap.Config.ARGB_8888,
        hasAlpha(),
        colorSpace ?: ColorSpace.get(ColorSpace.Named.SRGB)
    )

    // Preserve metadata from the original bitmap
    result.density = density
    result.setHasAlpha(hasAlpha())
    result.isPremultiplied = isPremultiplied

    val canvas = Canvas(result)
    canvas.setMatrix(matrix)
    // The source is left untouched, so the caller holds both bitmaps.
    canvas.drawBitmap(this, 0f, 0f, null)
    return result

}

fun EditorInfo.setSurroundingText(text: CharSequence?) {
    // The text is passed with an initial offset of 0.
    setInitialSurroundingSubText(text, 0)
}

internal fun Bitmap.describeBitmap(): String {
    return StringBuilder().run {
        append("Bitmap")
        append('[')
        append(this@describeBitmap.width)
        append('x')
        append(this@describeBitmap.height)
        append('@')
        // The !! throws when the bitmap has no config; with no color space the result looks like
        // Bitmap[100x50@ARGB_8888].
        append(this@describeBitmap.config!!.name)
        if (this@describeBitmap.colorSpace != null) {
            append(',')
            append(' ')
            append(this@describeBitmap.colorSpace?.name)
        }
        append(']')
    }.toString()
}
