/*
 * Turns EmailArguments into a send intent aimed at email apps and hands back the raw result code.
 * createIntent needs an Activity reachable from the context. It records the calling package and
 * activity under both the androidx and the older support-library extra keys, and adds recipients,
 * subject, text and attachments. Last, it sets a mailto SENDTO selector so that only apps handling
 * that intent resolve it.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import activityutils.findActivity

class SendEmailContract : ActivityResultContract<EmailArguments, Int>() {
    override fun createIntent(context: Context, input: EmailArguments): Intent {
        // Throws IllegalArgumentException with this message when no activity can be found from the
        // context.
        val activity = requireNotNull(context.findActivity<Activity>()) {
            "Could not find an activity from $context"
        }

        // The action set here is later replaced by the attachment block. Casting the text to
        // CharSequence? picks that putExtra overload, so a null text is stored as a null extra.
        return Intent()
            .setAction(Intent.ACTION_SEND)
            .putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.packageName)
            .putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            // Unwrap the context to record the calling activity
            .apply {
                var current: Context = activity
                var callingActivity: Activity? = null
                while (current is ContextWrapper) {
                    if (current is Activity) {
                        callingActivity = current
                        break
                    }
                    current = current.baseContext
                }
                // The component-name extras are added only when an Activity was found in the
                // wrapper chain.
                if (callingActivity != null) {
                    val componentName = callingActivity.componentName
                    putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName)
                    putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName)
                }
            }
            .putExtra(Intent.EXTRA_EMAIL, input.to.toTypedArray())
            .putExtra(Intent.EXTRA_CC, input.cc.toTypedArray())
            .putExtra(Intent.EXTRA_BCC, input.bcc.toTypedArray())
            .putExtra(Intent.EXTRA_SUBJECT, "Post-it® Android Bug Report")
            .putExtra(Intent.EXTRA_TEXT, input.text as CharSequence?)
            .apply {
                val uris = input.attachments.map { it }

                // Example: two URIs give ACTION_SEND_MULTIPLE with a list extra, one URI gives
                // ACTION_SEND with a single stream extra, and none gives ACTION_SEND with no
                // stream.
                if (uris.size > 1) {
                    action = Intent.ACTION_SEND_MULTIPLE

                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                    s2.ShareIntents.migrateExtraStreamToClipData(this, uris)
                } else {
                    action = Intent.ACTION_SEND

                    if (uris.isNotEmpty()) {
                        putExtra(Intent.EXTRA_STREAM, uris[0])
                        s2.ShareIntents.migrateExtraStreamToClipData(this, uris)
                    } else {
                        // With no attachments, the stream extra, the clip data and the read-grant
                        // flag are all cleared, so the intent carries nothing to share.
                        removeExtra(Intent.EXTRA_STREAM)
                        clipData = null
                        // inv() flips only that flag's bit, so the and clears it and keeps every
                        // other flag as it was.
                        flags = flags and Intent.FLAG_GRANT_READ_URI_PERMISSION.inv()
                    }
                }
            }
            // Limit the handlers to email apps
            .apply { selector = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")) }
    }

    /**
     * Passes the result code through unchanged and ignores any returned intent.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return resultCode
    }
}
