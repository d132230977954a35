/*
 * Turns share arguments into a system chooser intent and returns the raw activity result code. It
 * builds a single or multiple send intent whose stream URIs are also put in clip data, then sets a
 * common MIME type. For board, capture or note targets, it attaches a pending broadcast to an
 * analytics receiver, which reports what was shared once the user picks a target. This app's own
 * exported activities are removed from the chooser list.
 */
package app.board

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import app.analytics.AnalyticsTracker
import app.analytics.ExportObject
import app.analytics.SharingAnalytics
import app.content.MediaType2
import com.quaranix.postit.analytics.AnalyticsBroadcastReceiver

@Suppress("UNCHECKED_CAST")
class ShareIntentContract(
    val analytics: SharingAnalytics
) : ActivityResultContract<ShareArguments, Int>() {
    @SuppressLint("QueryPermissionsNeeded")
    override fun createIntent(context: Context, input: ShareArguments): Intent {
        val targets = input.targets
        // targets is never empty, because ShareArguments enforces it, so first() cannot throw; the
        // first target supplies the single-item text and picks the analytics object.
        val target = targets.first()
        val uris = targets.mapTo(ArrayList<Uri>(targets.size)) { it.toUri() }
        // The URIs also go into clip data, so the read grant added below covers them for the
        // receiving app.
        val intent = (if (uris.size == 1)
            Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, target.displayName)
                .putExtra(Intent.EXTRA_STREAM, uris.last())
                .also {
                    it.clipData = ClipData.newUri(context.contentResolver, target.displayName, uris.last())
                }
        else
            Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .also {
                    val clipData =
                        ClipData(null, arrayOf(it.type), ClipData.Item(targets[0].displayName, null, null, uris[0]))
                    // The remaining targets become clip items in the same order as uris, matched
                    // index for index.
                    for (i in 1 until targets.size) {
                        clipData.addItem(ClipData.Item(targets[i].displayName, null, null, uris[i]))
                    }
                    it.clipData = clipData
                }).apply {
            // One shared media type, or the generic one when the targets differ.
            type = targets.asSequence()
                .map { it.fileType.mime }
                .reduce { acc, next -> if (next == acc) acc else MediaType2.any }
                .toString()
        }
        // Only the first target's class is checked, so a mixed selection is reported under
        // whatever the first item is.
        val export = when (target) {
            is BoardExport -> ExportObject.BOARD
            is CaptureExport -> ExportObject.CAPTURE
            is NoteExport -> ExportObject.NOTE
            else -> null
        }
        var sender: IntentSender? = null
        // With no recognised export object, no sender is attached and no selection broadcast is
        // sent.
        if (export != null) {
            val count = targets.size
            // The format is only reported when every target is a board with the same format.
            val format = if (target is BoardExport &&
                targets.all { holder -> holder is BoardExport && holder.format == target.format }
            ) {
                // For example, two boards with the same format report its label, while a board
                // plus a note, or boards in two formats, report null.
                target.format.label
            } else {
                null
            }
            // The cast requires the analytics to be an AnalyticsTracker, whose context supplies
            // the package for the explicit broadcast.
            val tracker = analytics as AnalyticsTracker
            val appContext = tracker.context
            val selected = Intent(appContext, AnalyticsBroadcastReceiver::class.java)
                .setPackage(appContext.packageName)
                .setAction("com.quaranix.postit.intent.action.SHARE_TARGET_SELECTED")
                .putExtra("com.quaranix.postit.intent.extra.EXPORT_OBJECT", export.getConstant())
                .putExtra("com.quaranix.postit.intent.extra.EXPORT_COUNT", count)
                .putExtra("com.quaranix.postit.intent.extra.EXPORT_FORMAT", format)
            // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast with these extras, since
            // request code 0 is reused on every call. Mutable, as the chooser fills in the chosen
            // component (an immutable one is sent without it).
            sender = PendingIntent.getBroadcast(
                appContext,
                0,
                selected,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
            ).intentSender
        }
        // Grants the chosen app read access to the shared content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The chooser calls the sender when the user picks a target; if sender is null, nothing is
        // reported.
        val chooser = Intent.createChooser(intent, input.title, sender)
        // Every exported activity of this app is left out of the chooser; activities!! throws if
        // the package info lists none.
        return chooser.putExtra(
            Intent.EXTRA_EXCLUDE_COMPONENTS,
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_ACTIVITIES
            ).activities!!.asSequence()
                .filter { it.exported }
                .map { ComponentName(it.packageName, it.name) }
                .toList()
                .toTypedArray()
        )
    }

    /**
     * Returns the activity result code unchanged, with no mapping to success or cancel.
     */
    @SuppressLint("WrongConstant")
    override fun parseResult(resultCode: Int, intent: Intent?): Int = resultCode
}
