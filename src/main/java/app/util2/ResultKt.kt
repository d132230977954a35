/*
 * Helpers for crash-log records, dialog fragments, Result failures, argument checks and date
 * formatting. Crash and ANR reports get a file name made of a type prefix, the epoch second and
 * ".json", and parseLogFile maps the same prefixes back to a LogType when it reads such a file.
 * Dialog showing is split in two steps: showInternal validates the host state and returns an
 * uncommitted transaction with the dialog added, and its callers commit it (show commits
 * asynchronously, showNow synchronously) or return false when it gave null.
 */
package app.util2

import android.content.Context
import android.content.pm.PackageManager
import android.text.format.DateUtils
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import app.analytics.AnalyticsTracker2
import app.content.ErrorReporter
import app.fragment.FragmentHost
import app.fragment.TransactionBlock
import app.ui2.ImageTextConfig
import com.melsanor.apputils.appcompat.ui.FunctionCallbackAdapter
import com.melsanor.apputils.appcompat.ui.UpNavigationClickListener
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import focusedNoteEditing.ToStringHelper
import instrument.CrashLog
import instrument.LogType
import logreader.BitmapFlowBuilder
import org.json.JSONArray
import app.sdk.AppContextHolder
import kotlin.Result.Failure
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import java.io.File
import java.lang.reflect.Type
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale

abstract class ResultKt {
    abstract val description: String?
}

val defaultValue: Int
    get() = 0

/** Returns true when [b] is not a UTF-8 continuation byte. */
fun isUtf8LeadByte(b: Byte): Boolean {
    // Byte is signed, so continuation bytes 0x80..0xBF read as -128..-65 and fail the test. For
    // example 0xBF (-65) gives false, while 0xC3 (-61) and ASCII 0x41 (65) give true.
    return b > -65.toByte()
}

fun parseLogFile(file: File): CrashLog {
    val parsed = CrashLog()
    val fileName = file.name
    parsed.fileName = fileName
    // Prefix matching is case-sensitive and no prefix starts another, so branch order does not
    // matter; "anr_log_42.json" gives AnrReport, and a name matching none gives Unknown.
    val logType = when {
        fileName.startsWith("crash_log_", false) -> LogType.CrashReport
        fileName.startsWith("shield_log_", false) -> LogType.CrashShield
        fileName.startsWith("thread_check_log_", false) -> LogType.ThreadCheck
        fileName.startsWith("analysis_log_", false) -> LogType.Analysis
        fileName.startsWith("anr_log_", false) -> LogType.AnrReport
        else -> LogType.Unknown
    }
    parsed.type = logType
    val json = BitmapFlowBuilder.readJsonFile(fileName)
    // When the JSON cannot be read, the record keeps only its file name and type; missing keys
    // give 0 for the timestamp and null for the strings.
    if (json != null) {
        parsed.timestamp = json.optLong("timestamp", 0L)
        parsed.appVersion = json.optString("app_version", null)
        parsed.cause = json.optString("reason", null)
        parsed.callStack = json.optString("callstack", null)
        parsed.featureNames = json.optJSONArray("feature_names")
    }
    return parsed
}

fun AnalyticsTracker2.logEvent(eventId: String, vararg params: Pair<String, Any?>) {
    // toMap keeps the last value when two pairs share a key.
    logEvent(eventId, params.toMap())
}

suspend fun FlowCollector<Any?>.emitAll(events: List<Any?>) {
    for (event in events) {
        // Events are emitted one at a time in list order, and each emit may suspend until
        // collectors take it.
        emit(event)
    }
}

fun MaterialToolbar.inflateMenu(menuRes: Int, callback: (MenuItem) -> Boolean) {
    // Inflating adds the items to the toolbar's current menu rather than replacing it.
    SupportMenuInflater(context).inflate(menuRes, menu)
    @Suppress("UNCHECKED_CAST")
    setOnMenuItemClickListener(FunctionCallbackAdapter(callback as (Any?) -> Any?))
}

fun FragmentHost.show(
    dialog: Any? = null,
    onDuplicate: Int = 2,
    isStateLoss: Boolean = false,
    block: (FragmentTransaction) -> Unit = TransactionBlock.SECOND
): Boolean {
    // Only a non-null transaction is committed; commit() runs later on the main thread, and the
    // return value reports whether a commit was scheduled.
    val transaction = showInternal(dialog, onDuplicate, isStateLoss, block)
    return when {
        transaction != null -> {
            if (isStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
            true
        }

        else -> false
    }
}

fun FragmentHost.showDialogDefault(flags: Int) {
    show(
        dialog = null,
        onDuplicate = if ((flags and 1) == 0) 2 else 1,
        isStateLoss = false,
        block = TransactionBlock.SECOND
    )
}

fun FragmentHost.showFragment(fragment: Any?, backStackEnabled: Int) {
    show(
        dialog = fragment,
        onDuplicate = 1,
        isStateLoss = false,
        block = TransactionBlock.FIRST
    )
}

fun FragmentHost.showInternal(
    dialog: Any?,
    onDuplicate: Int,
    isStateLoss: Boolean,
    block: (FragmentTransaction) -> Unit
): FragmentTransaction? {
    val currentDialog = currentFragment() as DialogFragment?
    if (currentDialog != null && onDuplicate == 2) {
        return null
    }
    val newDialog = fragmentFactory.createFragment(dialog) as DialogFragment? ?: return null
    // After onSaveInstanceState a plain commit would throw, so the error is reported and null
    // returned instead, unless state loss was allowed.
    if (!isStateLoss && fragmentManager.isStateSaved) {
        ErrorReporter.report(IllegalStateException("Cannot show dialog after state is saved"))
        return null
    }
    // Index 0 dismisses the existing dialog before the new one is added; index 1 throws
    // IllegalStateException when a dialog is already showing; other indices change nothing.
    when (ToStringHelper.duplicateIndex(onDuplicate)) {
        0 -> {
            if (isStateLoss) currentDialog?.dismissAllowingStateLoss() else currentDialog?.dismiss()
        }

        1 -> {
            check(currentDialog == null)
        }
    }
    val transaction = fragmentManager.beginTransaction()
    transaction.add(newDialog, tag)
    // The block runs after the add, so it can adjust the same transaction before the caller
    // commits it.
    block.invoke(transaction)
    return transaction
}

fun FragmentHost.showNow(dialog: ImageTextConfig, onDuplicate: Int, block: (FragmentTransaction) -> Unit): Boolean {
    // State loss is never allowed here, so a saved fragment manager makes this return false after
    // reporting.
    val transaction = showInternal(dialog, onDuplicate, false, block)
    return if (transaction != null) {
        transaction.commitNow()
        true
    } else {
        false
    }
}

fun FragmentHost.showDialogNowDefault(dialog: ImageTextConfig) {
    showNow(dialog = dialog, onDuplicate = 1, block = TransactionBlock.THIRD)
}

/**
 * Failure is internal to kotlin.Result, hence the suppression; any value that is not a Failure
 * returns normally.
 */
@Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
fun throwIfFailure(value: Any?) {
    if (value is Failure) {
        throw value.exception
    }
}

fun MutableSharedFlow<Any?>.emitValue(value: Any?) {
    // The Boolean from tryEmit is ignored, so the caller cannot tell whether the value was taken
    // without suspending.
    tryEmit(value)
}

/** Packs two floats into one Long, the first one in the high 32 bits. */
fun packFloats(val1: Float, val2: Float): Long {
    val high = val1.toBits().toLong()
    val low = val2.toBits().toLong()
    // The mask stops sign extension of the low half: -1f has bits 0xBF800000, which toLong widens
    // to 0xFFFFFFFFBF800000. With val1 = 1f the result is 0x3F800000BF800000.
    return (high shl 32) or (low and 0xFFFFFFFF)
}

fun typeToString(type: Type): String = if (type is Class<*>) {
    if (type.isArray) {
        // The sequence follows componentType until it is null. For int[][] it yields int[][],
        // int[] and int, so the result is "int" plus two "[]".
        val unwrap = generateSequence(type) { it.componentType }
        unwrap.last().name + "[]".repeat(unwrap.count() - 1)
    } else {
        type.name
    }
} else {
    type.toString()
}

/**
 * The offset is the one in force at the current moment and is applied as a fixed offset, even for
 * instants on the other side of a daylight-saving change.
 */
fun Instant.toZonedDateTime(): ZonedDateTime =
    atZone(ZoneId.systemDefault().rules.getOffset(Instant.now()))

fun createAnrReport(feature: String, callStack: String): CrashLog {
    val report = CrashLog()
    report.type = LogType.AnrReport
    val contextObj = AppContextHolder.context
    val packageName = contextObj.packageName
    // A missing package gives a null version rather than an exception.
    val versionName = try {
        contextObj.packageManager.getPackageInfo(packageName, 0)?.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
    report.appVersion = versionName
    report.cause = feature
    report.callStack = callStack
    // Seconds, not milliseconds, go into both the timestamp and the file name, for example
    // "anr_log_42.json".
    val currentTime = System.currentTimeMillis() / 1000
    report.timestamp = currentTime
    report.fileName = StringBuffer().append("anr_log_").append(currentTime.toString()).append(".json")
        .toString()
    return report
}

fun createCrashReport(throwable: Throwable, type: LogType): CrashLog {
    val report = CrashLog()
    report.type = type
    val appContext = AppContextHolder.context
    val packageName = appContext.packageName
    val version: String? = try {
        appContext.packageManager.getPackageInfo(packageName, 0)?.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
    report.appVersion = version
    // Only the direct cause is used when there is one, not the deepest cause.
    report.cause =
        if (throwable.cause == null) throwable.toString() else throwable.cause.toString()
    var t: Throwable? = throwable
    val stackArray = JSONArray()
    var diff: Throwable? = null
    // Frames of the throwable and of each cause are appended to one flat array; comparing with the
    // previous throwable stops a throwable that names itself as its cause.
    while (t != null && t !== diff) {
        val stackItr = t.stackTrace
        val items = stackItr.size
        for (i in 0 until items) {
            val stax = stackItr[i]
            stackArray.put(stax.toString())
        }
        diff = t
        t = t.cause
    }
    report.callStack = stackArray.toString()
    val currentTime = System.currentTimeMillis() / 1000
    report.timestamp = currentTime
    // These prefixes match those in parseLogFile, so a CrashShield report written at second 42
    // becomes "shield_log_42.json" and parses back as CrashShield.
    val filenamePrefix = when (type) {
        LogType.CrashReport -> "crash_log_"
        LogType.CrashShield -> "shield_log_"
        LogType.ThreadCheck -> "thread_check_log_"
        LogType.Analysis -> "analysis_log_"
        LogType.AnrReport -> "anr_log_"
        else -> "Unknown"
    }
    report.fileName =
        StringBuffer().append(filenamePrefix).append(currentTime.toString()).append(".json")
            .toString()
    return report
}

/** @throws IllegalArgumentException if the given value [value] is false. @suppress */
fun checkArgument(message: String, value: Boolean) {
    if (!value) throw IllegalArgumentException(message)
}

/** @throws IllegalArgumentException if the given index [index] is negative. @suppress */
fun requireNonNegative(index: Int) {
    if (index < 0) throw IllegalArgumentException()
}

/** @throws IllegalArgumentException with [message] if the given index [index] is negative. @suppress */
fun requireNonNegativeWithMessage(index: Int, message: String) {
    if (index < 0) {
        throw IllegalArgumentException(message)
    }
}

/** @throws NullPointerException if the given item [item] is null. @suppress */
fun requireNonNull(message: String, item: Any?) {
    if (item == null) throw NullPointerException(message)
}

fun scaleFactor(
    olsDim: Int,
    newDim: Int,
    width: Int,
    height: Int,
    scaleRule: Int
): Double {
    // For width 200 over olsDim 100 and height 300 over newDim 100, the ratios are 2.0 and 3.0;
    // index 0 returns 3.0 and index 1 returns 2.0. A zero divisor gives Infinity, or NaN for 0/0.
    val widthProgressiveInt = width.toDouble() / olsDim.toDouble()
    val heightProgressiveInt = height.toDouble() / newDim.toDouble()
    return when (ToStringHelper.duplicateIndex(scaleRule)) {
        0 -> Math.max(widthProgressiveInt, heightProgressiveInt)
        1 -> Math.min(widthProgressiveInt, heightProgressiveInt)
        else -> throw NoWhenBranchMatchedException()
    }
}

@Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
fun wrapException(exception: Throwable): Any = Failure(exception)

fun FragmentHost.dismiss(allowingLoss: Boolean): DialogFragment? {
    // It returns the dialog that was dismissed, or null when none is showing; return@also only
    // skips the plain dismiss.
    return (currentFragment() as DialogFragment?)?.also {
        if (allowingLoss) {
            it.dismissAllowingStateLoss()
            return@also
        }
        it.dismiss()
    }
}

fun AnalyticsTracker2.logTrackedEvent(eventId: String, vararg params: Pair<String, Any?>) {
    // The pairs go to endEvent, not logEvent, as a map in which the last duplicate key wins.
    endEvent(eventId, params.toMap())
}

fun Instant.formatDate(): String =
    DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(Date(toEpochMilli()))

fun Instant.formatRelativeDate(context: Context): String {
    val zonedDateTime = atZone(ZoneId.systemDefault().rules.getOffset(Instant.now()))
    var dateText =
        when (zonedDateTime.toLocalDate().until(LocalDate.now(), ChronoUnit.DAYS)) {
            -1L -> {
                context.getString(R.string.common_tomorrow_label)
            }

            0L -> {
                context.getString(R.string.common_today_label)
            }

            1L -> {
                context.getString(R.string.common_yesterday_label)
            }

            else -> {
                DateUtils.formatDateTime(
                    context,
                    zonedDateTime.toEpochSecond() * 1000,
                    DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH
                )
            }
        }
    // Every result, including today and yesterday, is then combined with the time of day through
    // the dateAtTime label.
    dateText = context.getString(
        R.string.common_dateAtTime_label,
        dateText,
        DateUtils.formatDateTime(
            context, zonedDateTime.toEpochSecond() * 1000,
            DateUtils.FORMAT_SHOW_TIME
        )
    )
    return dateText
}

fun Toolbar.handleUp() {
    setNavigationOnClickListener(UpNavigationClickListener(this, 0))
}
