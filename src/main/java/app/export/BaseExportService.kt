/*
 * Runs exports as coroutines inside a foreground service and keys each one by an export id, so
 * that a later command can cancel a single export. The companion's startExport builds an
 * ACTION_EXPORT intent and starts the service in the foreground. handleCommand then launches the
 * subclass's startExport in the command scope and records its job in activeExports. An
 * ACTION_CANCEL intent, built by createCancelIntent and wrapped by createExportPendingIntent,
 * removes that job and cancels it. The notification builders post on the "export" channel, which
 * onCreate registers before any command arrives.
 */
package app.export

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.content.ErrorReporter
import app.content.LoggingExceptionHandler
import com.quaranix.postit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.LinkedHashMap
import kotlin.properties.ReadOnlyProperty

abstract class BaseExportService : ExportService() {

    /**
     * Maps each export id to its running job. The map is synchronized because commands add and
     * remove entries while completion handlers on coroutine threads remove entries too.
     */
    private val activeExports: MutableMap<String, Job> =
        Collections.synchronizedMap(LinkedHashMap())

    /**
     * The delegate calls getSystemService on every read instead of caching the result.
     */
    val notificationManager: NotificationManager
            by ReadOnlyProperty<Any?, NotificationManager> { _, _ ->
                getSystemService(NotificationManager::class.java)
            }

    /**
     * Registers the "export" channel that the progress and result notifications are posted on
     * (no other file creates it; a foreground notification on a missing channel is refused).
     */
    override fun onCreate() {
        super.onCreate()
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder("export", NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getText(R.string.export_notificationChannel_name))
                .build()
        )
    }

    /**
     * @param arguments any [Parcelable] object, depending on the actual behavior
     */
    abstract suspend fun startExport(
        exportId: String,
        arguments: Parcelable
    )

    override fun handleCommand(intent: Intent, scope: CoroutineScope) {
        when (intent.action) {
            ACTION_EXPORT -> {
                // Both extras are required. If either is missing, the non-null assertion throws
                // before any job is launched.
                val exportId = intent.getStringExtra(EXTRA_EXPORT_ID)!!
                val arguments = intent.getParcelableExtra<Parcelable>(EXTRA_ARGUMENTS)!!
                val jobLocal = scope.launch(LoggingExceptionHandler.handler) {
                    startExport(exportId, arguments)
                }
                // Starting an id that is already running overwrites its entry, so a later cancel
                // reaches only the newest job.
                activeExports[exportId] = jobLocal
                jobLocal.invokeOnCompletion {
                    synchronized(activeExports) {
                        // The identity check stops a finished older job from removing a newer job
                        // under the same id. The lock makes the check and the removal one atomic
                        // step.
                        if (activeExports[exportId] === jobLocal) activeExports.remove(exportId)
                    }
                }
            }
            ACTION_CANCEL -> {
                val exportId = intent.getStringExtra(EXTRA_EXPORT_ID)!!
                // An unknown or already finished id finds no entry, so nothing is cancelled.
                activeExports.remove(exportId)?.cancel()
            }
            else -> {
                ErrorReporter.report(IllegalArgumentException("Unknown action: $intent"))
            }
        }
    }

    fun createExportPendingIntent(exportId: String): PendingIntent {
        val intent = createCancelIntent(this, javaClass, exportId)
        // PendingIntents that differ only in their extras count as the same, so the request code
        // exportId.hashCode() is what keeps exports apart. FLAG_UPDATE_CURRENT replaces the extras
        // of a matching PendingIntent.
        return PendingIntent.getService(
            this,
            exportId.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Holds the look shared by all progress notifications. Callers add the title, the text and any
     * progress.
     */
    fun createProgressNotification(tapAction: PendingIntent) =
        NotificationCompat.Builder(this, "export").apply {
            setSmallIcon(R.drawable.ic_notification)
            color = getColor(R.color.postItYellow)
            setContentIntent(tapAction)
            setGroup("progress")
            setAutoCancel(true)
        }

    /**
     * Creates an ongoing progress notification with a cancel action.
     */
    fun createCancelableNotification(
        tapAction: PendingIntent,
        cancelIntent: PendingIntent
    ) = createProgressNotification(tapAction).apply {
        // indeterminate progress
        setProgress(100, 0, true)
        priority = NotificationCompat.PRIORITY_MAX
        setOngoing(true)
        // Overrides the auto-cancel set by createProgressNotification, so tapping the notification
        // does not dismiss it while the export runs.
        setAutoCancel(false)
        setGroup("progress")
        addAction(
            R.drawable.ic_close_24dp,
            getText(R.string.general_cancel_action),
            cancelIntent
        )
        setContentIntent(tapAction)
    }

    companion object {
        const val ACTION_EXPORT = "com.quaranix.postit.intent.action.EXPORT"
        const val ACTION_CANCEL = "com.quaranix.postit.intent.action.CANCEL"
        const val EXTRA_EXPORT_ID = "com.quaranix.postit.intent.extra.EXPORT_ID"
        const val EXTRA_ARGUMENTS = "com.quaranix.postit.intent.extra.ARGUMENTS"

        /**
         * Starts [serviceClass] in the foreground on the export [exportId] with the arguments that
         * [arguments] builds around the notification's content intent, which opens the app.
         */
        fun startExport(context: Context, serviceClass: Class<*>, exportId: String, arguments: (PendingIntent) -> android.os.Parcelable) {
            // The call returns null when the app has no launcher activity, and the non-null
            // assertion then throws.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            // Request code 0 with FLAG_UPDATE_CURRENT means every export shares this one content
            // intent.
            val contentIntent = PendingIntent.getActivity(context, 0, launchIntent.setPackage(null),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // After startForegroundService, the started service must call startForeground promptly
            // or the system stops it.
            androidx.core.content.ContextCompat.startForegroundService(context, Intent(context, serviceClass)
                .setAction(ACTION_EXPORT)
                .putExtra(EXTRA_EXPORT_ID, exportId)
                .putExtra(EXTRA_ARGUMENTS, arguments(contentIntent)))
        }

        /**
         * Carries only the action and the id, which is all the ACTION_CANCEL branch reads.
         */
        fun createCancelIntent(context: Context, serviceClass: Class<*>, exportId: String): Intent =
            Intent(context, serviceClass)
                .setAction(ACTION_CANCEL)
                .putExtra(EXTRA_EXPORT_ID, exportId)
    }
}
