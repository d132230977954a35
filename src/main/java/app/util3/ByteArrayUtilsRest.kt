// Functions of the ByteArrayUtils bag that wait on classes still out of the build or that no file
// holds: CrashGuard (ANALYTICS: invokeReflective, loadClassSafely, find*MethodSafely), BaseFragment,
// AlertDialogFragment, FragmentContractListener, LazyDelegate, DbUtils (UI/CORE: the fragment result
// listeners), SdkHelper and the emoji2 font-provider internals (findEmojiFontProvider), board/task
// classes (updateNoteContent, createNoteTypefaceResult, awaitFinalState, runWithRetry, TreeNode),
// DataHolder, KeyValueEntry, CoroutineHolder, and kotlin-reflect internals (isMappedClass,
// lazySoftValue, backingField, javaMethod). Top-level functions: callers keep their names when a
// function moves back into ByteArrayUtils.kt.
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
import com.google.android.gms.internal.measurement.ResourceUtils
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

// Identifies this file's functions to the crash guard.
private object ByteArrayUtils

/**
 * Wraps this database, the five ids and the state, plus a trailing 1, in a BoardTransaction and
 * hands it to MathUtils.invokeSuspendBlock together with this database. Nothing is returned, so
 * the caller gets no result from the block.
 */
inline fun Database.updateNoteContent(boardUuid: ItemId, groupUuid: ParcelableUuid2, state: ElementState, noteEditInfo: NoteEditInfo, contentUuid: NoteId) {
    MathUtils.invokeSuspendBlock(this, BoardTransaction(this, boardUuid, groupUuid, state, noteEditInfo, contentUuid, 1))
}

/**
 * Returns null without invoking when CrashGuard already tracks this file's marker object. A
 * non-null instance is first cast to clazz, so a mismatched instance throws ClassCastException;
 * that is not a ReflectiveOperationException, so it is reported to CrashGuard.
 * IllegalAccessException and InvocationTargetException are dropped without a report. Every failure
 * yields null, so a method that itself returns null looks the same to the caller as a failed call.
 */
fun invokeReflective(method: Method, clazz: Class<*>, instance: Any?, vararg args: Any?): Any? = if (CrashGuard.isTracked(ByteArrayUtils::class.java)) null else runCatching {
    method.invoke(instance?.let(clazz::cast), *args)
}.onFailure { if (it !is ReflectiveOperationException) CrashGuard.report(ByteArrayUtils::class.java, it) }.getOrNull()

/**
 * Both tests must pass, and && skips the ClassMapper lookup when ClassIds.isLocal rejects the key.
 * The second test checks whether the safe form of the single FqName that ClassMapper gives for
 * this key is in MappedNames.names.
 */
inline fun ClassKey.isMappedClass(): Boolean = ClassIds.isLocal(this) && ClassMapper.asSingleFqName(this)?.toSafe() in MappedNames.names

/**
 * The same holder is both the receiver of block and the completion of the new coroutine.
 * createCoroutine only creates the coroutine without starting it, and the unstarted continuation
 * is stored in result. Nothing runs until a caller resumes that continuation.
 */
fun coroutineCompletionFuture(block: suspend CoroutineHolder<Any?>.() -> Unit): CoroutineHolder<Any?> {
    val future = CoroutineHolder<Any?>()
    future.result = block.createCoroutine(future, future)
    return future
}

/**
 * Only constructs a LazyModuleData. initializer is passed along without being called, and
 * initialValue may be null.
 */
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
 * Clears this node through TreeUtils before visiting its children, so parents are always cleared
 * before their descendants. Children are visited by index in list order. The recursion is as deep
 * as the tree, so a very deep tree can overflow the stack.
 */
fun TreeNode.traverseNode() {
    TreeUtils.clear(this)
    if (children.size > 0) {
        repeat(children.size) { index -> children[index].traverseNode() }
    }
}

/**
 * Each DataHolder gives a parameter type in first and an argument value in second.
 * getDeclaredMethod needs the exact declared types; for example, Int::class.javaPrimitiveType and
 * Int::class.javaObjectType find different methods. Only methods declared on clazz itself are
 * found, and invoke receives a null instance, so the target must be static. An exception thrown by
 * the target reaches the caller wrapped in InvocationTargetException.
 */
@Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
fun invokeStaticWithArgs(
    clazz: Class<*>,
    methodName: String?,
    vararg argTypesAndValues: DataHolder): Any? {
    val argTypes = Array<Class<*>?>(argTypesAndValues.size) { null }
    val values = Array<Any?>(argTypesAndValues.size) { null }
    // A first value that is not a Class fails the cast with ClassCastException here, before any
    // lookup.
    argTypesAndValues.indices.forEach { i ->
        argTypes[i] = argTypesAndValues[i].first as Class<*>?
        values[i] = argTypesAndValues[i].second
    }
    // A null methodName makes getDeclaredMethod throw NullPointerException.
    return clazz.getDeclaredMethod(methodName, *argTypes).invoke(null, *values)
}

/**
 * DbUtils.listenForFragmentResult receives this fragment, the request key, the tag, the fragment
 * manager supplier and the callback. The dialog side is an ArgumentFragmentFactoryFn over the
 * AlertDialogFragment companion with 8.
 */
fun <T> Fragment.createFragmentContract(requestKey: String, tag: String, fragmentManager: () -> FragmentManager, callback: (T) -> Unit): FragmentContractListener {
    val contract = AlertDialogFragment.Companion
    return DbUtils.listenForFragmentResult(this, requestKey, ArgumentFragmentFactoryFn(contract, 8), tag, fragmentManager, callback)
}

/**
 * The tag defaults to the request key. The manager defaults to a lambda that reads
 * childFragmentManager only when it is invoked, not when this function runs.
 */
fun <T> Fragment.createFragmentContractDefaults(
    requestKey: String,
    tag: String = requestKey,
    fragmentManager: () -> FragmentManager = { childFragmentManager },
    callback: (T) -> Unit): FragmentContractListener {
    return createFragmentContract(requestKey, tag, fragmentManager, callback)
}

/**
 * Starts from root.state.items and requests transition(DecorationPhase.Final) again until none of
 * the returned items is active. An empty or fully inactive list ends the loop without calling
 * transition. If transition keeps returning an active item, the loop keeps going, suspending only
 * as transition does.
 */
suspend fun Decoration.awaitFinalState() {
    var items = root.state.items
    while (items.any { it.active }) {
        items = transition(DecorationPhase.Final).items
    }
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

/**
 * For each top-level key whose value is a JSON object, registers a KeyValueEntry built from that
 * key, the "v" string and "k" split on commas. Keys whose value is not an object are skipped.
 * optString returns an empty string for a missing field, so a missing "k" is skipped below.
 * Example: {"a":{"k":"x,y","v":"z"}} registers ("a", "z", ["x", "y"]).
 */
fun recordKeyValues(o: JSONObject) {
    val keys = o.keys()
    while (keys.hasNext()) {
        val fromJson = keys.next()
        val item = o.optJSONObject(fromJson) ?: continue
        val keysString = item.optString("k")
        val combination = item.optString("v")

        // Skipping here matters because splitting an empty string would still produce a
        // one-element list holding that empty string.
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

/**
 * Queries content providers for the emoji-font load intent and keeps only the first one whose
 * application has FLAG_SYSTEM set. From it, builds a b_2 with the authority, package name, the
 * fixed query string and the package's signing signatures. That b_2 is wrapped in u_2 with this
 * context and then in v_2. Returns null when no system provider answers or when the package is not
 * found while reading its signatures.
 */
fun Context.findEmojiFontProvider(): v_2? {
    // The helper type depends on the API level: c_2 on API 28 and above, SdkHelper below it. Both
    // get 2, and the helper is used here only for getSigningSignatures.
    val helper: SdkHelper = if (Build.VERSION.SDK_INT >= 28) c_2(2) else SdkHelper(2)
    val baseName = packageManager
    Checks.requireNonNull("Package manager required to locate emoji font provider", baseName)
    // Only providers installed as system apps are accepted.
    val providerInfo: ProviderInfo? = baseName.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), NO_FLAGS).asSequence().mapNotNull { val info2 = it.providerInfo?.applicationInfo; if (info2 == null || (info2.flags and ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) null else it }
        .firstOrNull()?.providerInfo
    val packageManager2: b_2? = providerInfo?.let { provider ->
        try {
            // All signatures of the provider package go into one inner list, which becomes the
            // only element of the outer list.
            b_2(
                provider.authority,
                provider.packageName,
                "emojicompat-emoji-font",
                Collections.singletonList(ArrayList<ByteArray>().apply { for (sig in helper.getSigningSignatures(baseName, provider.packageName)) add(sig.toByteArray()) })
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // A NameNotFoundException from reading signatures makes the whole lookup return null
            // instead of throwing.
            null
        }
    }
    val compatInstance: u_2? = packageManager2?.let { u_2(this, it) }
    return compatInstance?.let { v_2(it) }
}

/**
 * createResultListener already returns a LazyDelegate, so this result nests one LazyDelegate
 * inside another, the outer one using CaseLambda(1, 7). The request key also serves as the
 * response tag.
 */
fun <T> BaseFragment.createDefaultListener(
    requestKey: String,
    callback: (T) -> Unit
): LazyDelegate =
    LazyDelegate(createResultListener<T>(requestKey, requestKey, callback), CaseLambda(1, 7))

/**
 * Ordinals 0 and 2 return this node, and 3 and 5 return null. Ordinals 1 and 4 descend into child.
 * Any other ordinal throws NoWhenBranchMatchedException.
 */
fun TreeNode.findFirstChild(): TreeNode? {
    // Branches on the position of the node's state.
    return when (state.ordinal) {
        0, 2 -> this
        // The elvis throws IllegalStateException("no child") both when child is null and when the
        // descent returns null. For example, a child in state ordinal 3 makes its parent in
        // ordinal 1 throw.
        1, 4 -> child?.findFirstChild() ?: error("no child")
        3, 5 -> null
        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * Runs block and then awaitOrRetry with a fresh AuthError(2, null, 0), again and again while the
 * caller's context is active. The loop ends only when the context stops being active or when an
 * exception other than CancellationException escapes. A CancellationException raised while the
 * context is still active, for example one thrown inside block, leads to another awaitOrRetry and
 * another round. Once the context is inactive, that exception is rethrown.
 */
suspend fun TaskRunner.runWithRetry(block: suspend TaskRunner.() -> Unit) {
    // The context is read once, so every isActive check tests the caller's own Job.
    val currentContext = coroutineContext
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

/**
 * Runs a MultiplexLambda over this database, the board id, the repository and 8 through
 * MathUtils.invokeSuspendBlockForResult. The unchecked cast throws if the result is not a
 * BoardDetails.
 */
inline fun Database.createNoteTypefaceResult(boardUuid: ItemId, noteTypefaceRepository: Typefaces): BoardDetails {
    return MathUtils.invokeSuspendBlockForResult(this, MultiplexLambda(this, boardUuid, noteTypefaceRepository, 8)) as BoardDetails
}

/**
 * Returns null when CrashGuard tracks this file or when the class is not found. Class.forName also
 * initializes the class, so errors from its static initializer land in the Throwable branch. That
 * branch reports to CrashGuard and also yields null.
 */
fun loadClassSafely(name: String): Class<*>? =
    try {
        if (CrashGuard.isTracked(ByteArrayUtils::class.java)) null else {
            Class.forName(name)
        }
    } catch (_: ClassNotFoundException) {
        null
    } catch (fatal: Throwable) {
        CrashGuard.report(ByteArrayUtils::class.java, fatal)
        null
    }

/**
 * getDeclaredMethod finds methods of any visibility, but only those declared on this class. A
 * missing method gives null without a report. Any other failure, such as a SecurityException, is
 * reported before yielding null.
 */
fun Class<*>.findDeclaredMethodSafely(name: String, vararg parameterTypes: Class<*>): Method? =
    if (CrashGuard.isTracked(ByteArrayUtils::class.java)) null else runCatching { getDeclaredMethod(name, *parameterTypes) }
        .onFailure { if (it !is NoSuchMethodException) CrashGuard.report(ByteArrayUtils::class.java, it) }.getOrNull()

/**
 * The nullable cast turns a null lazy value into null but throws ClassCastException for a value
 * that is not a Field. javaMethod below uses as?, so an unexpected member gives null there
 * instead.
 */
inline val PropertyRef.backingField: Field?
    get() = findPropertyImpl()?.lazyField?.value as Field?

inline val FunctionRef.javaMethod: Method?
    get() = findFunction()?.caller?.member() as? Method

/**
 * Same guard and reporting as findDeclaredMethodSafely, but getMethod searches only public
 * methods, including inherited ones.
 */
fun Class<*>.findPublicMethodSafely(name: String, vararg parameterTypes: Class<*>): Method? =
    if (CrashGuard.isTracked(ByteArrayUtils::class.java)) null else runCatching { getMethod(name, *parameterTypes) }
        .onFailure { if (it !is NoSuchMethodException) CrashGuard.report(ByteArrayUtils::class.java, it) }.getOrNull()

/**
 * Uses the caller-supplied manager supplier rather than a default, and wraps the listener with
 * CaseLambda(1, 8).
 */
fun <TResult> Fragment.createFragmentDialogListener(requestKey: String, responseKey: String, fragmentManager: () -> FragmentManager, callback: (TResult) -> Unit): LazyDelegate {
    return LazyDelegate(createFragmentContract(requestKey, responseKey, fragmentManager, callback), CaseLambda(1, 8))
}

/**
 * Every parameter after requestKey has a default: the tag is the request key, and the manager
 * comes from a bound reference to getChildFragmentManager that is read each time it is called. The
 * callback defaults to SettingsLambdaDispatcher(18).
 */
fun <TResult> Fragment.createFragmentDialogListenerDefault(requestKey: String, responseKey: String = requestKey, fragmentManager: () -> FragmentManager = this::getChildFragmentManager, callback: (TResult) -> Unit = SettingsLambdaDispatcher(18)): LazyDelegate {
    return createFragmentDialogListener(requestKey, responseKey, fragmentManager, callback)
}

/**
 * Listens through childFragmentManager with requestKey as both key and tag. The callback defaults
 * to SettingsLambdaDispatcher(19). Unlike the other helpers, the second part of the delegate is a
 * MessageFn over the password-updated title string and key, not a CaseLambda.
 */
fun BaseFragment.createPasswordUpdatedListenerMailUseCase(requestKey: String, key: Int, useCase: (Any?) -> Unit = SettingsLambdaDispatcher(19)): LazyDelegate = LazyDelegate(createFragmentDialogListener<Any?>(requestKey, requestKey, { childFragmentManager }, useCase), MessageFn(R.string.user_profile_password_updated_dialog_title, key))
