package app.util3

import annotations.AnnotationDescriptor
import annotations.Annotations
import app.board.MultiplexLambda
import app.board.layout.CaseLambda
import app.board.layout.ElementState
import app.board.work.AuthError
import app.board2.BoardTransaction
import app.compose.util.MathUtils
import app.content.ParcelableUuid2
import app.content.Typefaces
import app.core.DataHolder
import app.crash2.CrashGuard
import app.facebook.utils.SdkHelper
import app.fragment.LazyDelegate
import app.geo.ItemId
import app.geo.NoteId
import app.note.BoardDetails
import app.note.NoteEditInfo
import app.notes2.DbUtils
import app.persistence.Database
import app.support.AppUtils
import app.ui2.ArgumentFragmentFactoryFn
import app.util2.Checks
import app.util2.FunctionRef
import app.util2.PropertyRef
import app.work.tasks.Decoration
import app.work.tasks.DecorationPhase
import app.work.tasks.TaskRunner
import classes.ClassIds
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.google.android.gms.internal.measurement.z3_2
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.persistence.settings.SettingsLambdaDispatcher
import coroutines.CoroutineHolder
import descriptors.ClassKey
import descriptors.ReflectContext
import dialog.MessageFn
import keyvalues.KeyValueEntry
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.createCoroutine
import kotlinx.coroutines.isActive
import logging.Log2
import mapper.ClassMapper
import mapping.MappedNames
import names.FqName
import reflect.LazyModuleData
import reflect.findFunction
import reflect.findPropertyImpl
import scopes.DescriptorKindFilter
import scopes.DescriptorScope
import scopes.NameFilters
import tree.TreeNode
import tree.TreeUtils
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.core.content.FileProvider
import androidx.emoji2.text.c_2
import androidx.emoji2.text.u_2
import androidx.emoji2.text.v_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.b_2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.file.Files
import java.nio.file.Paths
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.RandomAccess
import java.util.concurrent.CancellationException
import org.json.JSONObject

const val NO_FLAGS = 0

// Identifies this file's functions to the crash guard.
private object ByteArrayUtils

inline fun Database.updateNoteContent(boardUuid: ItemId, groupUuid: ParcelableUuid2, state: ElementState, noteEditInfo: NoteEditInfo, contentUuid: NoteId) {
    MathUtils.invokeSuspendBlock(this, BoardTransaction(this, boardUuid, groupUuid, state, noteEditInfo, contentUuid, 1))
}

/**
 * Returns null both when the crash guard is tracking and on failure, so a null result is ambiguous
 * with a method that returns null. InvocationTargetException is a ReflectiveOperationException, so
 * failures thrown by the target are swallowed without a report. A ClassCastException from the cast
 * is reported.
 */
fun invokeReflective(method: Method, clazz: Class<*>, instance: Any?, vararg args: Any?): Any? = if (CrashGuard.isTracked(ByteArrayUtils::class.java)) null else runCatching {
    method.invoke(instance?.let(clazz::cast), *args)
}.onFailure { if (it !is ReflectiveOperationException) CrashGuard.report(ByteArrayUtils::class.java, it) }.getOrNull()

inline fun ClassKey.isMappedClass(): Boolean = ClassIds.isLocal(this) && ClassMapper.asSingleFqName(this)?.toSafe() in MappedNames.names

fun coroutineCompletionFuture(block: suspend CoroutineHolder<Any?>.() -> Unit): CoroutineHolder<Any?> {
    val future = CoroutineHolder<Any?>()
    // createCoroutine does not start the block. It runs only when the stored continuation is
    // resumed, and future receives its completion.
    future.result = block.createCoroutine(future, future)
    return future
}

fun lazySoftValue(initialValue: ReflectContext?, initializer: () -> ReflectContext): LazyModuleData = LazyModuleData(initialValue, initializer)
/**
 * Creates a lazy delegate for observing fragment results using Melsanor FragmentContract.
 *
 * @param requestKey The key to listen for results on
 * @param callback Callback invoked when result is received
 * @return Lazy delegate that can be accessed later
 */
fun <T> BaseFragment.observeFragmentResultNine(requestKey: String, callback: (T) -> Unit): LazyDelegate =
    LazyDelegate(createFragmentContractDefaults<T>(requestKey = requestKey, tag = requestKey, callback = callback), CaseLambda(1, 9))

/**
 * Cases follow EXIF orientation codes 2 to 8. Code 1 and any other value leave the matrix
 * unchanged. post* calls apply after what is already in the matrix, so the mirror must come before
 * the rotation.
 */
fun Matrix.applyExifTransform(degrees: Int, bitmapWidth: Int, bitmapHeight: Int) {
    when (degrees) {
        2 -> postScale(-1.toFloat(), 1.toFloat(), bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
        3 -> postRotate(180f, bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
        4 -> postScale(1.toFloat(), -1.toFloat(), bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
        5 -> {
            postScale(-1.toFloat(), 1.toFloat(), bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
            postRotate(270f)
            postTranslate(0f, bitmapWidth.toFloat())
        }
        6 -> {
            // A rotation without a pivot turns about the origin, so x lands in -height..0.
            // Translating by bitmapHeight moves it back to 0..height.
            postRotate(90f)
            postTranslate(bitmapHeight.toFloat(), 0f)
        }
        7 -> {
            postScale(-1.toFloat(), 1.toFloat(), bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
            postRotate(90f)
            postTranslate(bitmapHeight.toFloat(), 0f)
        }
        8 -> {
            // Rotating by -90 puts y in -width..0, so the translate by bitmapWidth brings it back
            // on screen.
            postRotate(-90f)
            postTranslate(0f, bitmapWidth.toFloat())
        }
        else -> {} // Normal orientation or unknown, no transformation
    }
}

fun TreeNode.traverseNode() {
    // Pre-order: a node is cleared before any of its children are visited.
    TreeUtils.clear(this)
    if (children.size > 0) {
        repeat(children.size) { index -> children[index].traverseNode() }
    }
}

fun List<*>.warnIfNotRandomAccess() {
    if (this !is RandomAccess) {
        // Only logs. The RuntimeException exists to capture a stack trace and is never thrown.
        Log2.e(RuntimeException("The list passed to DiffUtil was not RandomAccess. This can be bad for performance. List class: ${javaClass.simpleName}"))
    }
}

/**
 * Calls block with attempt 0 first, so maxAttempts = 2 allows up to three calls and 0 allows
 * exactly one. Cancellation is rethrown at once. Only Exception is caught, so Errors pass straight
 * out.
 */
suspend fun <T> retryOnException(maxAttempts: Int, beforeRetry: suspend (attempt: Int, error: Throwable) -> Unit,
                             shouldRetry: (attempt: Int, error: Throwable) -> Boolean, block: suspend (attempt: Int) -> T): T {
    require(maxAttempts >= 0) { "The retry count cannot be negative (was $maxAttempts)" }
    var previousException: Throwable? = null
    var i = 0
    while(true) {
        try {
            return block.invoke(i)
        } catch (exception: Exception) {
            // Each new failure carries the previous one as suppressed, so the exception finally
            // thrown holds the whole chain of earlier attempts.
            previousException?.let(exception::addSuppressed)
            when {
                exception is CancellationException || i >= maxAttempts || !shouldRetry(i, exception) -> throw exception
                else -> {
                    // The counter goes up before beforeRetry, so the first retry is reported as
                    // attempt 1 and block then receives 1.
                    i++
                    beforeRetry(i, exception)
                    previousException = exception
                }
            }
        }
    }
}

fun Int.findShadowColor(): Int {
    // Entries are stored as their ordinal plus one.
    for (entry in intArrayOf(1, 2, 3)) {
        // 0, 1 and 2 map to 1, 2 and 3. Every other value, including negatives, falls back to 1.
        if (entry - 1 == this) {
            return entry
        }
    }

    return 1
}

@Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
fun invokeStaticWithArgs(
    clazz: Class<*>,
    methodName: String?,
    vararg argTypesAndValues: DataHolder): Any? {
    val argTypes = Array<Class<*>?>(argTypesAndValues.size) { null }
    val values = Array<Any?>(argTypesAndValues.size) { null }
    argTypesAndValues.indices.forEach { i ->
        argTypes[i] = argTypesAndValues[i].first as Class<*>?
        values[i] = argTypesAndValues[i].second
    }
    // The null receiver means only static methods can be called. Each DataHolder supplies the
    // parameter type as first and the value as second.
    return clazz.getDeclaredMethod(methodName, *argTypes).invoke(null, *values)
}

fun Float.packFloatPair(second: Float): Long {
    // The receiver goes in the high 32 bits and second in the low 32. The mask is needed because
    // toLong sign-extends, and a negative bit pattern such as -1f (0xBF800000) would otherwise
    // overwrite the high half. Example: 1f with 2f gives 0x3F800000_40000000.
    val packedResult = (toBits().toLong() shl 32) or (second.toBits().toLong() and 0xFFFFFFFF)
    return packedResult
}

fun <T> Fragment.createFragmentContract(requestKey: String, tag: String, fragmentManager: () -> FragmentManager, callback: (T) -> Unit): FragmentContractListener {
    val contract = AlertDialogFragment.Companion
    return DbUtils.listenForFragmentResult(this, requestKey, ArgumentFragmentFactoryFn(contract, 8), tag, fragmentManager, callback)
}

fun <T> Fragment.createFragmentContractDefaults(
    requestKey: String,
    tag: String = requestKey,
    fragmentManager: () -> FragmentManager = { childFragmentManager },
    callback: (T) -> Unit): FragmentContractListener {
    return createFragmentContract(requestKey, tag, fragmentManager, callback)
}

suspend fun Decoration.awaitFinalState() {
    var items = root.state.items
    // Returns without any transition when no item is active. Otherwise it keeps requesting the
    // Final phase until none reports active.
    while (items.any { it.active }) {
        items = transition(DecorationPhase.Final).items
    }
}

inline fun validateWindowParams(size: Int, step: Int) {
    // When size equals step, both carry the same bad value, so only one is named in the message.
    require(size > 0 && step > 0) { if (size == step) "size $size must be greater than zero." else "Both size $size and step $step must be greater than zero." }
}
/**
 * Creates a lazy delegate for observing fragment results using Melsanor FragmentContract.
 *
 * @param TDataType The type of data expected in the result
 * @param requestKey The key to listen for results
 * @param responseKey The tag passed on to the contract listener
 * @param callback Callback invoked when result is received
 * @return Lazy delegate wrapping the contract listener
 */
fun <TDataType> Fragment.createResultListener(
    requestKey: String,
    responseKey: String,
    callback: (TDataType) -> Unit
): LazyDelegate =
    LazyDelegate(
        createFragmentContractDefaults<TDataType>(
            requestKey = requestKey,
            tag = responseKey,
            callback = callback
        ),
        CaseLambda(1, 6)
    )

fun recordKeyValues(o: JSONObject) {
    val keys = o.keys()
    while (keys.hasNext()) {
        val fromJson = keys.next()
        // Entries that are not objects, or whose "k" is missing or empty, are skipped. optString
        // yields an empty string for a missing key. "v" may be empty. Keys are split on commas
        // without trimming.
        val item = o.optJSONObject(fromJson) ?: continue
        val keysString = item.optString("k")
        val combination = item.optString("v")

        if (keysString.isEmpty()) {
            continue
        }

        KeyValueEntry.registry().add(
            KeyValueEntry(
                fromJson, combination, keysString.split(",")
            )
        )
    }
}

fun Context.findEmojiFontProvider(): v_2? {
    // Signing signatures are read through a different helper from API 28 on.
    val helper: SdkHelper = if (Build.VERSION.SDK_INT >= 28) c_2(2) else SdkHelper(2)
    val baseName = packageManager
    Checks.requireNonNull("Package manager required to locate emoji font provider", baseName)
    // Only providers installed as system apps are accepted.
    val providerInfo: ProviderInfo? = baseName.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), NO_FLAGS).asSequence().mapNotNull { val info2 = it.providerInfo?.applicationInfo; if (info2 == null || (info2.flags and ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) null else it }
        .firstOrNull()?.providerInfo
    // Null when no system provider answers the intent, or when the provider's package cannot be
    // found while its signatures are read.
    val packageManager2: b_2? = providerInfo?.let { provider ->
        try {
            b_2(
                provider.authority,
                provider.packageName,
                "emojicompat-emoji-font",
                Collections.singletonList(ArrayList<ByteArray>().apply { for (sig in helper.getSigningSignatures(baseName, provider.packageName)) add(sig.toByteArray()) })
            )
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
    val compatInstance: u_2? = packageManager2?.let { u_2(this, it) }
    return compatInstance?.let { v_2(it) }
}
fun <T> BaseFragment.createDefaultListener(
    requestKey: String,
    callback: (T) -> Unit
): LazyDelegate =
    LazyDelegate(createResultListener<T>(requestKey, requestKey, callback), CaseLambda(1, 7))

/**
 * Maps a rotation in degrees to the EXIF code that applyExifTransform undoes. For example, 90
 * gives 6. Any normalized value other than 0, 90, 180 or 270 throws.
 */
fun Int.exifToDegrees(): Int {
    val normalized = AppUtils.normalizeDegreesInt(this)
    return if (normalized == 0) {
        1
    } else if (normalized == 90) {
        6
    } else if (normalized == 180) {
        3
    } else if (normalized == 270) {
        8
    } else {
        throw IllegalArgumentException("Unsupported rotation $this")
    }
}

fun TreeNode.findFirstChild(): TreeNode? {
    // Branches on the position of the node's state.
    return when (state.ordinal) {
        0, 2 -> this
        // For ordinals 1 and 4 a child is required, and its absence throws instead of returning
        // null.
        1, 4 -> child?.findFirstChild() ?: error("no child")
        3, 5 -> null
        else -> throw NoWhenBranchMatchedException()
    }
}

fun Annotations.findByFqName(fqName: FqName): AnnotationDescriptor? = firstOrNull { it.fqName() == fqName }

suspend fun TaskRunner.runWithRetry(block: suspend TaskRunner.() -> Unit) {
    val currentContext = coroutineContext
    // The loop runs until this coroutine's own context is cancelled, repeating even after block
    // succeeds. A CancellationException thrown while the context is still active is treated as
    // retryable rather than fatal.
    while (currentContext.isActive) {
        try {
            block.invoke(this)
            awaitOrRetry(AuthError(2, null, 0))
        } catch (cancellation: CancellationException) {
            if (currentContext.isActive) {
                awaitOrRetry(AuthError(2, null, 0))
            } else {
                throw cancellation
            }
        }
    }
}

inline fun Database.createNoteTypefaceResult(boardUuid: ItemId, noteTypefaceRepository: Typefaces): BoardDetails {
    return MathUtils.invokeSuspendBlockForResult(this, MultiplexLambda(this, boardUuid, noteTypefaceRepository, 8)) as BoardDetails
}

fun getAppSignatureHash(ctx: Context): String {
    return try {
        @Suppress("DEPRECATION")
        val signatures = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES).signatures
        val signatureBuilder = StringBuilder()
        val digest = MessageDigest.getInstance("SHA1")
        for (sig in signatures) {
            // digest() resets the MessageDigest, so each signature is hashed on its own rather
            // than cumulatively.
            digest.update(sig.toByteArray())
            // DEFAULT flags end each encoded value with a newline, which stays in front of its ':'
            // delimiter.
            val base64sig = Base64.encodeToString(digest.digest(), Base64.DEFAULT)
            signatureBuilder.append(base64sig).append(":")
        }
        // delete last delimiter
        signatureBuilder.takeIf { it.isNotEmpty() }?.let { it.setLength(it.length-1) }
        // Empty when there are no signatures. The lookup and algorithm failures caught below also
        // return an empty string.
        signatureBuilder.toString()
    } catch (exception: PackageManager.NameNotFoundException) {
        ""
    } catch (badException: NoSuchAlgorithmException) {
        ""
    }
}

fun loadClassSafely(name: String): Class<*>? =
    try {
        // A missing class is a normal null result. Only other throwables, Errors included, go to
        // the crash guard.
        if (CrashGuard.isTracked(ByteArrayUtils::class.java)) null else {
            Class.forName(name)
        }
    } catch (_: ClassNotFoundException) {
        null
    } catch (fatal: Throwable) {
        CrashGuard.report(ByteArrayUtils::class.java, fatal)
        null
    }

fun DescriptorScope.collectAllDescriptors(kind: DescriptorKindFilter = DescriptorKindFilter.ALL): Collection<*> =
    getContributedDescriptors(kind, NameFilters.ALL_NAMES)

/**
 * getDeclaredMethod also finds private methods but not inherited ones. findPublicMethodSafely
 * below does the opposite.
 */
fun Class<*>.findDeclaredMethodSafely(name: String, vararg parameterTypes: Class<*>): Method? =
    if (CrashGuard.isTracked(ByteArrayUtils::class.java)) null else runCatching { getDeclaredMethod(name, *parameterTypes) }
        .onFailure { if (it !is NoSuchMethodException) CrashGuard.report(ByteArrayUtils::class.java, it) }.getOrNull()

inline val PropertyRef.backingField: Field?
    get() = findPropertyImpl()?.lazyField?.value as Field?

inline val FunctionRef.javaMethod: Method?
    get() = findFunction()?.caller?.member() as? Method

fun Class<*>.findPublicMethodSafely(name: String, vararg parameterTypes: Class<*>): Method? =
    if (CrashGuard.isTracked(ByteArrayUtils::class.java)) null else runCatching { getMethod(name, *parameterTypes) }
        .onFailure { if (it !is NoSuchMethodException) CrashGuard.report(ByteArrayUtils::class.java, it) }.getOrNull()

/**
 * Converts a File to a Uri for the cropper.
 * Tries FileProvider first, then falls back to other Uris if FileProvider fails.
 */
fun Context.getFileUriForCrop(imageFile: File): Uri {
    val authority = "$packageName.cropper.fileprovider"

    return try {
        // Try FileProvider first
        FileProvider.getUriForFile(this, authority, imageFile)
    } catch (e: Exception) {
        e.message

        // Fallback: Try to copy file to a location that FileProvider can access
        try {
            // Use the cache directory
            val cacheDir = File(cacheDir, "CROP_LIB_CACHE")

            // The copy keeps the original name, so a second image with the same name overwrites
            // the earlier copy.
            val cacheFile = File(cacheDir, imageFile.name)

            // Copy the file to cache directory
            var input: InputStream? = null
             var output: OutputStream? = null
            try {
                input = FileInputStream(imageFile)
                output = FileOutputStream(cacheFile)
                z3_2.p(input, output)
                FileProvider.getUriForFile(this, authority, cacheFile)
            } catch (e: Exception) {
                e.message
                // Final fallback: build the content path directly
                Files.createDirectories(Paths.get("content://$authority/files/my_images/"))
                Uri.parse("content://$authority/files/my_images/${imageFile.name}")
            } finally {
                // Closed in finally so the streams are released even when the copy or the URI
                // lookup throws.
                input?.close()
                output?.close()

            }
        } catch (e: Exception) {
            e.message
            // Last resort: file:// URI
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                try {
                    val externalCacheDir = externalCacheDir
                    if (externalCacheDir != null) {
                        val cacheFile = File(externalCacheDir.path, imageFile.absolutePath)
                        return Uri.fromFile(cacheFile)
                    }
                } catch (e2: Exception) {
                    e2.message
                }
            }

            // Reached on API Q and later, or when no external cache directory is available.
            Uri.fromFile(imageFile)
        }
    }
}

fun Annotations.containsFqName(fqName: FqName) = find(fqName) != null

fun <TResult> Fragment.createFragmentDialogListener(requestKey: String, responseKey: String, fragmentManager: () -> FragmentManager, callback: (TResult) -> Unit): LazyDelegate {
    return LazyDelegate(createFragmentContract(requestKey, responseKey, fragmentManager, callback), CaseLambda(1, 8))
}

fun <TResult> Fragment.createFragmentDialogListenerDefault(requestKey: String, responseKey: String = requestKey, fragmentManager: () -> FragmentManager = this::getChildFragmentManager, callback: (TResult) -> Unit = SettingsLambdaDispatcher(18)): LazyDelegate {
    return createFragmentDialogListener(requestKey, responseKey, fragmentManager, callback)
}

fun BaseFragment.createPasswordUpdatedListenerMailUseCase(requestKey: String, key: Int, useCase: (Any?) -> Unit = SettingsLambdaDispatcher(19)): LazyDelegate = LazyDelegate(createFragmentDialogListener<Any?>(requestKey, requestKey, { childFragmentManager }, useCase), MessageFn(R.string.user_profile_password_updated_dialog_title, key))
