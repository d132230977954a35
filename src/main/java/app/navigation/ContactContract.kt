/*
 * Builds an intent that opens an email app with one fixed feedback recipient and a footer giving
 * the app version, Android release and device name. createIntent chooses single or multiple send
 * by the number of attachments. A mailto selector limits which apps can take the intent, and any
 * attachment URIs get read permission through ClipData. parseResult only reports that no result is
 * expected.
 */
package app.navigation

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import app.content.DeviceInfo
import app.content.ErrorReporter
import activityutils.findActivity
import android.app.Activity
import app.contract.EmailArguments
import info.AppInfo

public class ContactContract(
    @JvmField public val appInfo: AppInfo
) : ActivityResultContract<Void?, Void?>() {
    override fun createIntent(context: Context, input: Void?): Intent {
        val recipients = listOf("feedback@mail.example")
        // trimIndent drops the blank first and last lines and the shared indent, so the text
        // starts with two empty lines followed by the footer.
        val content = EmailArguments(
            """
                
                
                Sent from NoteBoard® ${appInfo.versionName} (Android)
                Android version: ${Build.VERSION.RELEASE}
                Device: ${DeviceInfo.getDeviceName()}
            """.trimIndent(),
            recipients,
        )
        val intent = Intent()
        // findActivity can give null when the context has no activity behind it; the
        // calling-activity extras then carry null.
        val callingComponent = context.findActivity<Activity>()?.componentName
        val attachments = content.attachments.orEmpty()
        // Two or more attachments need ACTION_SEND_MULTIPLE; zero or one use ACTION_SEND, so an
        // empty list still produces a plain send.
        intent.action = if (attachments.count() > 1) {
            Intent.ACTION_SEND_MULTIPLE
        } else {
            Intent.ACTION_SEND
        }
        // Resolution uses the selector, so only apps that handle mailto: URIs are offered, while
        // the outer intent still carries the send extras.
        val mailSelectorIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.selector = mailSelectorIntent
        // The same package and component go under both the androidx and the older support-library
        // key names, so a receiver reading either name finds them.
        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.packageName)
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.packageName)
        intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingComponent)
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingComponent)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        intent.putExtra(Intent.EXTRA_EMAIL, content.to?.toTypedArray())
        intent.putExtra(Intent.EXTRA_CC, content.cc?.toTypedArray())
        intent.putExtra(Intent.EXTRA_BCC, content.bcc?.toTypedArray())
        intent.putExtra(Intent.EXTRA_SUBJECT, null as String?)
        intent.putExtra(Intent.EXTRA_TEXT, content.plainText as CharSequence?)
        intent.putExtra(Intent.EXTRA_HTML_TEXT, null as String?)
        // A single attachment goes into EXTRA_STREAM as one Uri, and several go in as an
        // ArrayList. Both cases also set ClipData with FLAG_GRANT_READ_URI_PERMISSION so the
        // receiving app can open the content URIs.
        when (attachments.size) {
            0 -> {}
            1 -> {
                val attachment = attachments.first()
                intent.putExtra(Intent.EXTRA_STREAM, attachment)
                intent.clipData = ClipData.newUri(
                    context.contentResolver,
                    null,
                    attachment,
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            else -> {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(attachments))
                val clipData = ClipData.newUri(
                    context.contentResolver,
                    null,
                    attachments[0],
                )
                // newUri already holds index 0, so the loop starts at 1. For three URIs that means
                // newUri(a0), then a1 and a2 are added, with none repeated.
                for (a in attachments.subList(1, attachments.size)) {
                    clipData.addItem(ClipData.Item(a))
                }
                intent.clipData = clipData
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        return intent
    }

    override fun parseResult(resultCode: Int, data: Intent?): Void? {
        // This contract is only used to launch; any result that arrives is reported to
        // ErrorReporter as an UnsupportedOperationException and ignored.
        ErrorReporter.report(UnsupportedOperationException("Contact intents produce no result"))
        return null
    }
}
