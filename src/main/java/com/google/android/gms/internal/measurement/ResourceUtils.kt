package com.google.android.gms.internal.measurement

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlinx.coroutines.tasks.await
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * App helpers and library top-levels that R8 folded into one class: dp conversion, resource
 * names, files and streams, bitmaps, layout direction, click modifiers and the Play in-app review.
 */
object ResourceUtils {

    /** [dp] in pixels, truncated. */
    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int = dpToPxFloat(resources, dp).toInt()

    /** [dp] in pixels. */
    @JvmStatic
    fun dpToPxFloat(resources: Resources, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

    /** The full name of a resource id. */
    @JvmStatic
    fun resourceName(resources: Resources, id: Int): String = resources.getResourceName(id)

    /** Deletes the file or folder with everything in it. */
    @JvmStatic
    fun deleteRecursively(file: File): Boolean = file.deleteRecursively()

    /** Copies the whole input to the output; the number of bytes copied. */
    @JvmStatic
    fun copyTo(input: InputStream, output: OutputStream): Long = input.copyTo(output)

    /** Bytes the bitmap takes in memory. */
    @JvmStatic
    fun byteCount(bitmap: Bitmap): Int = bitmap.allocationByteCount

    /** Whether the context lays out right to left. */
    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** [text] as shown: a spannable copy whose annotated ranges (<annotation> in the string) are bold. */
    @JvmStatic
    fun boldAnnotations(context: Context, text: CharSequence): SpannableString =
        SpannableString(text).apply {
            getSpans(0, length, android.text.Annotation::class.java).forEach {
                setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), getSpanStart(it), getSpanEnd(it), 0)
            }
        }

    /** [text] as a link: a spannable copy, underlined over its whole length. */
    @JvmStatic
    fun underlined(context: Context, text: CharSequence): SpannableString =
        SpannableString(text).apply { setSpan(UnderlineSpan(), 0, length, 0) }

    /** Modifier that runs [onClick] on a click. */
    @JvmStatic
    fun clickable(onClick: () -> Unit): Modifier = Modifier.clickable(onClick = onClick)

    /**
     * clickable with defaults: bits 2, 3 and 4 of [mask] give no indication, enabled and no label.
     */
    @JvmStatic
    fun clickable(
        modifier: Modifier,
        interactionSource: MutableInteractionSource?,
        indication: Indication?,
        enabled: Boolean,
        onClickLabel: String?,
        onClick: () -> Unit,
        mask: Int,
    ): Modifier = modifier.clickable(
        interactionSource,
        if (mask and 4 != 0) null else indication,
        if (mask and 8 != 0) true else enabled,
        if (mask and 16 != 0) null else onClickLabel,
        null,
        onClick,
    )

    /** The in-app review's info (review-ktx requestReview). */
    @JvmStatic
    suspend fun requestReview(manager: ReviewManager): ReviewInfo = manager.requestReviewFlow().await()

    /** Runs the in-app review flow until it ends (review-ktx launchReview). */
    @JvmStatic
    suspend fun launchReview(manager: ReviewManager, activity: Activity, reviewInfo: ReviewInfo) {
        manager.launchReviewFlow(activity, reviewInfo).await()
    }
}
