/*
 * Runs one of several background jobs picked by caseIndex, as a suspending function object that
 * can be passed where a suspend lambda is expected. Index 6 composes a log-report email with an
 * attached URI and opens a mail app, falling back to a generic send and then a toast. Index 9
 * copies the content behind a URI into an Okio sink passed to invoke. Any other index publishes
 * the app's dynamic launcher shortcuts. Each branch casts receiver, firstArg and secondArg to the
 * types it needs, so a task must be built with matching objects for its index or the cast throws.
 */
package app.callbacks

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import androidx.core.app.ShareCompat
import app.capture4.CapturePreviewModelImpl
import app.content.DeviceInfo
import com.google.android.gms.internal.measurement.UiUtils
import info.AppInfo
import java.io.IOException
import okio.BufferedSink
import okio.source
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import app.shortcuts.AppShortcuts as ShortcutPublisher
import app.shortcuts.AppShortcuts.Companion.shortcutIdOf
import app.content.Target as ShortcutType

/**
 * Background task selected by [caseIndex]. Tasks 0, 1, 3 and 7 to 10 work on the value passed to
 * [invoke]; the others work on [receiver].
 */
class SuspendTask(var receiver: Any?, val firstArg: Any?, val secondArg: Any?, val caseIndex: Int) :
    suspend (Any?) -> Any? {

    /**
     * Leaves receiver null, so index 6 and the shortcut branch, which cast receiver to a non-null
     * type, need it assigned before invoke.
     */
    constructor(firstArg: Any?, secondArg: Any?, caseIndex: Int) : this(null, firstArg, secondArg, caseIndex)

    /**
     * Each branch returns Unit; argument is read only by index 9.
     */
    override suspend fun invoke(argument: Any?): Any? {
        when (caseIndex) {
            // Cases 0-5, 7, 8, 10-12 wait on their parts (SuspendTaskRest.kt).
            6 -> {
                // firstArg must be an AppInfo for the version line and secondArg the Uri of the
                // attached logs.
                val context = receiver as Context
                val intent = ShareCompat.IntentBuilder(context)
                    .setEmailTo(arrayOf("support@app.example"))
                    .setSubject("Post-it App Logs")
                    .setText(
                        """
                            [describe your issue here]


                            Sent from Post-it® ${(firstArg as AppInfo).versionName} (Android)
                            Android version: ${Build.VERSION.RELEASE}
                            Device: ${DeviceInfo.getDeviceName()}
                        """.trimIndent()
                    )
                    .setStream(secondArg as Uri)
                    .intent
                // Swapping the builder's send action for SENDTO with a mailto: URI limits the
                // chooser to apps that handle email addresses.
                intent.setAction("android.intent.action.SENDTO")
                intent.setData(Uri.parse("mailto:"))
                // Lets the chosen app read the attached stream Uri; the document flag opens the
                // composer as its own recents entry.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                // startActivity throws when nothing resolves the intent, which triggers the
                // fallback below.
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    try {
                        // Falls back to a plain send matched by the message/rfc822 MIME type
                        // rather than by the mailto: scheme.
                        intent.setAction("android.intent.action.SEND")
                        // setType clears the data, and setData clears the type
                        intent.setData(null)
                        intent.setType("message/rfc822")
                        context.startActivity(intent)
                    } catch (e1: Exception) {
                        // When both attempts fail the user sees a toast and the task still returns
                        // normally.
                        UiUtils.showToast(context, "No email app found")
                    }
                }
                return Unit
            }
            9 -> {
                // The sink of the image file that ImageFileValidator opens is filled from the URI.
                val target = argument as BufferedSink
                // firstArg only supplies the Context whose resolver opens secondArg.
                val host = (firstArg as CapturePreviewModelImpl)
                val resolver: ContentResolver = host.context.contentResolver
                val uri = secondArg as Uri
                // A null stream from the provider becomes an IOException so the caller sees a
                // failure instead of an empty file.
                val stream = resolver.openInputStream(uri) ?: throw IOException("Could not open $uri")
                // use closes the source even if writeAll throws; target is left open for its owner
                // to flush and close.
                stream.source().use { target.writeAll(it) }
                return Unit
            }

            else -> {
                // appContract supplies the intents each shortcut opens.
                val routes = (secondArg as ShortcutPublisher).appContract
                val context: Context = receiver as PostItApplication
                // Chooses the first shortcut: capture on devices with a camera, import otherwise,
                // so exactly two shortcuts are published.
                val hasCamera = context.packageManager.hasSystemFeature("android.hardware.camera")
                (firstArg as ShortcutManager).setDynamicShortcuts(
                    listOf(
                        if (hasCamera) {
                            // CLEAR_TASK on each intent asks that the app's task be cleared when
                            // the shortcut starts it. On a camera-less device the list is [import,
                            // create note].
                            ShortcutInfo.Builder(context, ShortcutType.CAMERA.shortcutIdOf())
                                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_capture))
                                .setShortLabel(context.getText(R.string.shortcuts_captureNotesShort_action))
                                .setLongLabel(context.getText(R.string.shortcuts_captureNotesLong_action))
                                .setIntent(
                                    routes.capture.createIntent(context, null)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                )
                                .build()
                        } else {
                            ShortcutInfo.Builder(context, ShortcutType.IMPORT.shortcutIdOf())
                                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_import))
                                .setShortLabel(context.getText(R.string.shortcuts_importNotesShort_action))
                                .setLongLabel(context.getText(R.string.shortcuts_importNotesLong_action))
                                .setIntent(
                                    routes.importNotes.createIntent(context, null)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                )
                                .build()
                        },
                        ShortcutInfo.Builder(context, ShortcutType.CREATE_NOTE.shortcutIdOf())
                            .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_create_note))
                            .setShortLabel(context.getText(R.string.shortcuts_createDigitalNoteShort_action))
                            .setLongLabel(context.getText(R.string.shortcuts_createDigitalNoteLong_action))
                            .setIntent(
                                routes.createNote.createIntent(context, null)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            )
                            .build()
                    )
                )
                // setDynamicShortcuts above replaced every dynamic shortcut the app had published
                // before.
                return Unit
            }
        }
    }
}
