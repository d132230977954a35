package app.util2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.format.DateUtils
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import app.analytics.AnalyticsTracker2
import app.compose.LocalSettingsStateUpdater
import app.compose.util.MathUtils
import app.debugmenu.DeveloperSettingsContent
import app.debugmenu.LocalOcrOnboardingNavigator
import app.debugmenu.LocalScreenState
import app.errors.ErrorReporter
import app.fragment.FragmentHost
import app.fragment.TransactionBlock
import app.reflect.AnnotationWrapper
import app.reflect.ClassMapper
import app.trello.export.TeamFunction
import app.ui.util.AppIndexingConfig
import app.ui.util.currentFragment
import app.ui2.ImageTextConfig
import board.BoardRepository
import board.ValueEmitter
import com.melsanor.apputils.appcompat.ui.FunctionCallbackAdapter
import com.melsanor.apputils.appcompat.ui.UpNavigationClickListener
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import focusedNoteEditing.ToStringHelper
import graph.GraphRequestFactory
import instrument.CrashLog
import instrument.LogType
import lists.ResolutionList
import logreader.BitmapFlowBuilder
import names.FqName
import options.Options
import options.OptionsBuilder
import org.json.JSONArray
import reflect.asCallableImpl
import resolution.CompositeResolution
import resolution.Resolution
import resolution.Resolutions
import results.Failure
import sdk.AccessToken
import sdk.AppContextHolder
import sdk.GraphRequest
import sdk.RequestCallback
import java.io.File
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaMethod

abstract class ResultKt {
    abstract val description: String?
}

val defaultValue: Int
    get() = 0

/** Returns true when [b] is not a UTF-8 continuation byte. */
fun isUtf8LeadByte(b: Byte): Boolean {
    // Bytes are signed, so continuation bytes 0x80..0xBF are -128..-65. 0xBF (-65) gives false and
    // 0xC0 (-64) gives true, and ASCII is always positive.
    return b > -65.toByte()
}

fun parseLogFile(file: File): CrashLog {
    val parsed = CrashLog()
    val fileName = file.name
    parsed.fileName = fileName
    val logType = when {
        // Prefix matching is case-sensitive and must match the prefixes written by
        // createCrashReport and createAnrReport.
        fileName.startsWith("crash_log_", false) -> LogType.CrashReport
        fileName.startsWith("shield_log_", false) -> LogType.CrashShield
        fileName.startsWith("thread_check_log_", false) -> LogType.ThreadCheck
        fileName.startsWith("analysis_log_", false) -> LogType.Analysis
        fileName.startsWith("anr_log_", false) -> LogType.AnrReport
        else -> LogType.Unknown
    }
    parsed.type = logType
    val json = BitmapFlowBuilder.readJsonFile(fileName)
    if (json != null) {
        // When the file cannot be read, every field but name and type keeps its default; a missing
        // timestamp reads as 0.
        parsed.timestamp = json.optLong("timestamp", 0L)
        parsed.appVersion = json.optString("app_version", null)
        parsed.cause = json.optString("reason", null)
        parsed.callStack = json.optString("callstack", null)
        parsed.featureNames = json.optJSONArray("feature_names")
    }
    return parsed
}

fun AnalyticsTracker2.logEvent(eventId: String, vararg params: Pair<String, Any?>) {
    // Duplicate keys keep the last value, following toMap.
    logEvent(eventId, params.toMap())
}

fun CoroutineContext.mergeContexts(context: CoroutineContext): CoroutineContext {
    // An empty context is returned as this receiver without folding. Otherwise each element of
    // context is folded onto this receiver as the initial value.
    return if (context === EmptyCoroutineContext) {
        this
    } else {
        context.fold<Any?>(this, TeamFunction(22)) as CoroutineContext
    }
}

suspend fun BoardRepository.emitAll(events: List<Any?>) {
    for (event in events) {
        emit(event)
    }
}

fun MaterialToolbar.inflateMenu(menuRes: Int, callback: (Any?) -> Unit) {
    SupportMenuInflater(context).inflate(menuRes, menu)
    setOnMenuItemClickListener(FunctionCallbackAdapter(callback))
}

fun FragmentHost.show(
    dialog: Any?,
    onDuplicate: Int,
    isStateLoss: Boolean,
    block: (FragmentTransaction) -> Unit
): Boolean {
    val transaction = showInternal(dialog, onDuplicate, isStateLoss, block)
    return when {
        transaction != null -> {
            // The commit kind follows the isStateLoss value passed to showInternal. The result is
            // true only when a transaction was committed.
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
    // Committing after state is saved would throw, so it is reported instead and nothing is shown,
    // unless the caller allows state loss.
    if (!isStateLoss && fragmentManager.isStateSaved) {
        ErrorReporter.Companion.sink.report(IllegalStateException("Cannot show dialog after state is saved"))
        return null
    }
    // Index 0 dismisses the current dialog first. Index 1 requires that none is showing, and check
    // throws IllegalStateException otherwise.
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
    // The block runs after the add and before any commit, so callers can still adjust the
    // transaction. Committing is left to the caller.
    block.invoke(transaction)
    return transaction
}

fun FragmentHost.showNow(dialog: ImageTextConfig, onDuplicate: Int, block: (FragmentTransaction) -> Unit): Boolean {
    val transaction = showInternal(dialog, onDuplicate, false, block)
    return if (transaction != null) {
        // commitNow runs the transaction synchronously. This path never allows state loss.
        transaction.commitNow()
        true
    } else {
        false
    }
}

fun FragmentHost.showDialogNowDefault(dialog: ImageTextConfig) {
    showNow(dialog = dialog, onDuplicate = 1, block = TransactionBlock.THIRD)
}

fun throwIfFailure(value: Any?) {
    if (value is Failure) {
        throw value.exception
    }
}

fun ValueEmitter.emitValue(value: Any?) {
    tryEmit(value)
}

fun buildOptions(changeOptions: OptionsBuilder.() -> Unit): Options {
    val builder = OptionsBuilder()
    builder.changeOptions()
    // Set after the caller's block, so the block cannot leave enabled false.
    builder.enabled = true
    return Options(builder)
}

/** Packs two floats into one Long, the first one in the high 32 bits. */
fun packFloats(val1: Float, val2: Float): Long {
    val high = val1.toBits().toLong()
    val low = val2.toBits().toLong()
    // toLong sign-extends, so low bits with the top bit set would fill the upper half without the
    // mask. For example, packFloats(1f, -0f) gives 0x3F80000080000000.
    return (high shl 32) or (low and 0xFFFFFFFF)
}

@Composable
fun DebugLoggingToggle(settings: Settings) {
    val screenState = LocalScreenState.current
    val debugNavigator = LocalOcrOnboardingNavigator.current
    val updater = LocalSettingsStateUpdater.current
    val context = LocalContext.current
    MathUtils.TitledContent("Debug Logging", content = {
        DeveloperSettingsContent(settings, updater, screenState, context)
    })
}

fun typeToString(type: Type): String = if (type is Class<*>) {
    if (type.isArray) {
        val unwrap = generateSequence(type) { it.componentType }
        unwrap.last().name + "[]".repeat(unwrap.count())
    } else {
        type.name
    }
} else {
    type.toString()
}

/**
 * This uses the zone offset in effect now, not at this instant. An instant across a
 * daylight-saving change therefore shifts by that change.
 */
fun Instant.toZonedDateTime(): ZonedDateTime =
    atZone(ZoneId.systemDefault().rules.getOffset(Instant.now()))

fun createAnrReport(feature: String, callStack: String): CrashLog {
    val report = CrashLog()
    report.type = LogType.AnrReport
    val contextObj = AppContextHolder.context
    val packageName = contextObj.packageName
    val versionName = try {
        contextObj.packageManager.getPackageInfo(packageName, 0)?.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
    report.appVersion = versionName
    report.cause = feature
    report.callStack = callStack
    // The time is in whole seconds, and the same value forms the file name,
    // "anr_log_<seconds>.json".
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
    // When a cause exists, its text is recorded instead of the outer throwable's.
    report.cause =
        if (throwable.cause == null) throwable.toString() else throwable.cause.toString()
    var t: Throwable? = throwable
    val stackArray = JSONArray()
    var diff: Throwable? = null
    // Stack frames of the throwable and each cause go into one array, outermost first. The loop
    // also stops at a throwable that is its own cause.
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
    // These prefixes must stay in step with parseLogFile so a saved report reads back with the
    // same type. The "Unknown" prefix parses back as LogType.Unknown.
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

fun buildIndexingRequest(
    tree: String,
    token: AccessToken,
    productId: String
): GraphRequest {
    val tag = GraphRequest.TAG
    val graphRequest = GraphRequestFactory.newGraphRequest(
        token,
        String.format(Locale.US, "%s/app_indexing", productId),
        null,
        null
    )
    // Parameters already set by the factory are kept and extended.
    val parameters = graphRequest.parameters ?: Bundle()
    parameters.putString("tree", tree)
    // The version is sent as an empty string when the package lookup fails.
    val packageVersion: String = try {
        AppContextHolder.context.packageManager.getPackageInfo(
            AppContextHolder.context.packageName,
            0
        ).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
    parameters.putString("app_version", packageVersion)
    parameters.putString("platform", "android")
    parameters.putString("request_type", "app_indexing")
    parameters.putString("device_session_id", AppIndexingConfig.getDeviceSessionId())
    graphRequest.parameters = parameters
    graphRequest.setCallback(RequestCallback(2))
    return graphRequest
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

internal fun javaType(type: KType, forceBox: Boolean): Type = when (val classifier = type.classifier) {
    is KTypeParameter -> TypeVariableImpl(classifier)
    is KClass<*> -> {
        // Boxing maps Int to Integer rather than int, which type arguments need; toJavaType always
        // passes true.
        val c: Class<*> = if (forceBox) {
            classifier.javaObjectType
        } else {
            classifier.java
        }
        if (type.arguments.isNotEmpty()) {
            if (!c.isArray) {
                c.createParameterizedType(type.arguments)
            } else if (!c.componentType.isPrimitive) {
                val argument = type.arguments.firstOrNull()
                    ?: throw IllegalArgumentException("kotlin.Array must have exactly one type argument: $type")
                val (projectionKind, type1) = argument
                when (projectionKind) {
                    null, KVariance.IN -> c

                    KVariance.INVARIANT, KVariance.OUT -> {
                        val componentType = javaType(type1!!, false)
                        when (componentType) {
                            is Class<*> -> c
                            else -> GenericArrayTypeImpl(componentType)
                        }
                    }
                }
            } else {
                c
            }
        } else {
            c
        }
    }

    else -> throw UnsupportedOperationException("Unsupported type classifier: $type")
}

fun scaleFactor(
    olsDim: Int,
    newDim: Int,
    width: Int,
    height: Int,
    scaleRule: Int
): Double {
    val widthProgressiveInt = width.toDouble() / olsDim.toDouble()
    val heightProgressiveInt = height.toDouble() / newDim.toDouble()
    // Index 0 takes the larger ratio and 1 the smaller. For example, width 200 over 100 gives 2.0
    // and height 150 over 100 gives 1.5, so 0 gives 2.0 and 1 gives 1.5. A zero dimension yields
    // Infinity or NaN, not an exception.
    return when (ToStringHelper.duplicateIndex(scaleRule)) {
        0 -> Math.max(widthProgressiveInt, heightProgressiveInt)
        1 -> Math.min(widthProgressiveInt, heightProgressiveInt)
        else -> throw NoWhenBranchMatchedException()
    }
}

fun combineResults(debugName: String, resolutions: List<Resolution>): Resolution {
    val list = ResolutionList()
    var maybeSingleResolution: Resolution = Resolutions.NoResolution
    for (subResolution in resolutions) {
        // NoResolution entries are skipped, since the variable still holds NoResolution during the
        // loop. Composites are flattened one level.
        if (subResolution === maybeSingleResolution) {
            continue
        }
        if (subResolution is CompositeResolution) {
            list.addAll(subResolution.elements.asList())
        } else {
            list.add(subResolution)
        }
    }
    // An empty result gives NoResolution and a single element is returned as is; only two or more
    // get a new composite.
    maybeSingleResolution = when (list.size) {
        0 -> {
            maybeSingleResolution
        }

        1 -> list[0]
        else -> {
            CompositeResolution(debugName, list.toTypedArray())
        }
    }
    return maybeSingleResolution
}

fun wrapException(exception: Throwable): Failure = Failure(exception)

fun Class<*>.createParameterizedType(arguments: List<KTypeProjection>): ParameterizedTypeImpl {
    val declaringClass = declaringClass
    return if (declaringClass == null) {
        ParameterizedTypeImpl(this, null, arguments.map { it.toJavaType() })
    } else if (Modifier.isStatic(modifiers)) {
        ParameterizedTypeImpl(this, declaringClass, arguments.map { it.toJavaType() })
    } else {
        // For an inner (non-static) class the projections list holds this class's own arguments
        // first and the outer class's after them, so it is split at the type-parameter count and
        // the tail goes up to the owner recursively. For example, Outer<A>.Inner<B> with [B, A]
        // gives Inner [B] and owner Outer<A>.
        val numberOfTypeParameters: Int = typeParameters.count()
        val ownerType = declaringClass.createParameterizedType(
            arguments.subList(
                numberOfTypeParameters,
                arguments.size
            )
        )
        val ownArguments = arguments.subList(0, numberOfTypeParameters)
        ParameterizedTypeImpl(this, ownerType, ownArguments.map { it.toJavaType() })
    }
}

fun FragmentHost.dismiss(allowingLoss: Boolean): DialogFragment? {
    // Returns the dialog that was dismissed, or null when none is showing.
    return (currentFragment() as DialogFragment?)?.also {
        if (allowingLoss) {
            it.dismissAllowingStateLoss()
            return@also
        }
        it.dismiss()
    }
}

fun AnalyticsTracker2.logTrackedEvent(eventId: String?, vararg params: Pair<String, Any?>) {
    endEvent(eventId, params.toMap())
}

internal fun Array<Annotation>.findAnnotation(fqName: FqName): AnnotationWrapper? =
    find { ClassMapper.mapClass(it.annotationClass.java).fqName == fqName }?.let {
        AnnotationWrapper(it)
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
    // The time of day is always appended through the dateAtTime string. Both formatters need
    // milliseconds, hence the multiplication of epoch seconds by 1000.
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

internal fun Array<Annotation>.toAnnotationList(): ArrayList<AnnotationWrapper> {
    return ArrayList<AnnotationWrapper>(size).apply {
        this@toAnnotationList.forEach {
            add(AnnotationWrapper(it))
        }
    }
}

/**
 * A null variance is a star projection. IN becomes a lower bound (? super T) and OUT an upper
 * bound (? extends T).
 */
fun KTypeProjection.toJavaType(): Type = when (variance) {
    null -> WildcardTypeImpl.Star
    KVariance.INVARIANT -> javaType(type!!, true)
    KVariance.IN -> WildcardTypeImpl(null, javaType(type!!, true))
    KVariance.OUT -> WildcardTypeImpl(javaType(type!!, true), null)
}

fun Toolbar.handleUp() {
    setNavigationOnClickListener(UpNavigationClickListener(this, 0))
}

/**
 * Returns false if any JVM member backing this callable is not accessible.
 */
internal fun KCallable<*>.isAccessible(): Boolean = when (this) {
    is KMutableProperty<*> -> {
        // A member that does not exist counts as accessible, so false means some existing field or
        // accessor reports not accessible.
        javaField?.isAccessible != false && getter.javaMethod?.isAccessible != false && setter.javaMethod?.isAccessible != false
    }

    is KProperty<*> -> {
        javaField?.isAccessible != false && getter.javaMethod?.isAccessible != false
    }

    is KProperty.Getter<*> -> {
        property.javaField?.isAccessible != false && javaMethod?.isAccessible != false
    }

    is KMutableProperty.Setter<*> -> {
        property.javaField?.isAccessible != false && javaMethod?.isAccessible != false
    }

    is KFunction<*> -> {
        // Both the default-argument caller's member and a constructor member are checked as well
        // as the method.
        javaMethod?.isAccessible != false && (asCallableImpl()?.defaultCaller?.member as? AccessibleObject)?.isAccessible != false && (asCallableImpl()?.caller?.member as? Constructor<*>)?.isAccessible != false
    }

    else -> throw UnsupportedOperationException("Unknown callable: $this (${this.javaClass})")
}
