/*
 * Three-argument function object whose work depends on variant: variants 0 and 1 both call first
 * with second and return Unit, and any other variant builds the OCR confirmation dialog. In that
 * case first and second are the settings repository and the analytics, and the call supplies the
 * context, the dialog arguments and a listener that is handed to both buttons and to the cancel
 * handler. The dialog is created and returned, not shown.
 */
package app.ui2

import android.content.Context
import android.text.Annotation
import android.text.SpannableStringBuilder
import android.util.TypedValue
import app.analytics.SharingAnalytics
import app.navigation.BoardDialogArguments
import com.google.android.gms.internal.measurement.ResourceUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.SettingsRepository
import ocr.screens.LanvaLiaFunction as AnnotationFilter
import ocr.screens.OcrCancelListener
import ocr.screens.OcrResultListener

class OcrConfirmDialogFactory(
    val first: Any?,
    val variant: Int,
    val second: Any?
) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (variant) {
            // The editor's callback (app.noteeditor.EditorCallback, a (Any?) -> Unit) with its target.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (first as (Any?) -> Unit).invoke(second)
                return Unit
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (first as (Any?) -> Unit).invoke(second)
                return Unit
            }
            else -> {
                val settingsRepository = first as SettingsRepository
                val analytics = second as SharingAnalytics
                val context = p1 as Context
                val dialogOptions = p2 as BoardDialogArguments
                @Suppress("UNCHECKED_CAST")
                val retryListener = p3 as (Any?) -> Unit

                // When forSpecificNote is set, the message and the negative button use the
                // per-note texts, so the button offers skip instead of cancel.
                val hasSinglePagePayload = dialogOptions.forSpecificNote
                val themeValue = TypedValue()
                // The builder uses the theme's materialAlertDialogTheme attribute; passing true
                // follows a reference through to the final style resource.
                context.theme.resolveAttribute(R.attr.materialAlertDialogTheme, themeValue, true)
                val builder = MaterialAlertDialogBuilder(context, themeValue.resourceId)
                // A null dialogTitle falls back to the generic OCR confirmation title.
                builder.setTitle(dialogOptions.dialogTitle ?: R.string.ocr_confirm_title)
                val message: CharSequence = context.getText(when {
                    hasSinglePagePayload -> R.string.ocr_confirmForNote_text
                    else -> R.string.ocr_confirm_text
                })
                val newString = SpannableStringBuilder(message)
                // Spans are collected once, but each span's start and end are read inside the
                // loop, so positions stay correct after earlier spans have been replaced by the
                // board name.
                val spans = newString.getSpans(0, newString.length, Annotation::class.java)
                spans
                    .asSequence()
                    .filter { AnnotationFilter(1)(it) as Boolean }
                    .forEach {
                        val start = newString.getSpanStart(it)
                        val end = newString.getSpanEnd(it)
                        newString.removeSpan(it)
                        newString.subSequence(start, end)
                        newString.replace(start, end, dialogOptions.boardName)
                    }
                builder.setMessage(ResourceUtils.boldAnnotations(context, newString))
                builder.setNegativeButton(
                    if (hasSinglePagePayload) R.string.ocr_skip_action else R.string.general_cancel_action,
                    OcrResultListener(analytics, 0, retryListener)
                )
                builder.setPositiveButton(
                    R.string.ocr_transcribe_action,
                    DialogClickListener(analytics, settingsRepository, retryListener, 1)
                )
                builder.setCancelable(true)
                builder.setOnCancelListener(OcrCancelListener(analytics, retryListener))
                return builder.create()
            }
        }
    }
}
