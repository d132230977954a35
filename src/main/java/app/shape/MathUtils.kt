package app.shape

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.a_2
import annotations.Annotations
import app.board.layout.Bounds
import appevents.EventCollection
import builders.ListBuilder
import builtins.BuiltInsPackageFragment
import callbacks.Action0
import callbacks.Function2
import capture.CaptureState
import channels.BufferOverflow
import channels.ChannelCoroutine
import channels.ProducerCoroutine
import channels.ProducerScope
import com.google.android.gms.internal.measurement.a4_2
import com.google.android.gms.internal.measurement.c5_2
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.common.ui.BaseFragment
import components.Component
import coroutines.CancellableContinuationImpl
import coroutines.CoroutineBuilders
import coroutines.CoroutineScope
import coroutines.CoroutineStart
import coroutines.GlobalScope
import coroutines.Job
import app.crash2.CrashGuard
import data.CaptureDao
import data.CaptureRecord
import descriptors.DeclarationDescriptor
import descriptors.ModuleDescriptor
import dispatchers.MainDispatcherLoader
import events.ProgressEvent
import fonts.FontWeight
import graphics.ColorAlpha
import graphics.ColorMath
import handlers.ResumeHandler
import hierarchy.ViewHierarchyObserver
import items.ItemSource
import java.io.InputStream
import java.io.Serializable
import java.util.logging.Level
import java.util.logging.Logger
import javamodel.TypeParameterListOwner
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException
import kotlin.reflect.jvm.internal.impl.protobuf.UninitializedMessageException
import lambdas.StateReader
import layout.SubcomposeLayoutState
import lazy.ItemContentFactory
import lazy.LayoutRestarter
import logging.Logs
import metadata.BuiltInsBinaryVersion
import metadata.BuiltInsProtoBuf
import model.PhysicalSize
import model.Uuid
import modifiers.ViewModifier
import names.FqName
import prefetch.PrefetchState
import prefs.PreferenceKey
import prefs.Preferences
import proto.PackageFragment
import protobuf.CodedInput
import protobuf.ExtensionRegistry
import protobuf.Message
import ranges.IntSpan
import ranges.IntStepSpan
import readers.VersionReaders
import resolution.LazyTypeParameterResolver
import resolution.QualifiersInitializer
import resolution.ResolverComponents
import resolution.TypeParameterResolver
import runtime.Composer
import runtime.ComposerDefaults
import runtime.SnapshotStates
import saveable.Saveables
import state.HolderInitializer
import state.SaveableRegistries
import state.SaveableRegistry
import state.SaveableStateHolder
import storage.StorageManager
import strings.Joiner
import subcompose.SubcomposeLayouts
import support.ResolverContext
import support.ReusePolicy
import tasks.TransitionJob
import themes.ColorLoader
import themes.DrawableLoader
import transitions.UpdateParams
import views.ActivityViews

abstract class MathUtils {

    abstract fun component(): Component

    companion object {

        const val NO_FLAGS = 0

        // Merges every session's pending events into the persisted store
        @JvmStatic
        @Synchronized
        fun persistEvents(eventsToPersist: EventCollection) {
            // While CrashGuard reports this class as crashing, the method does nothing.
            if (CrashGuard.isCrashing(MathUtils::class.java)) {
                return
            }
            try {
                val persistedEvents = EventStore.readAndClear()
                for (key in eventsToPersist.keys()) {
                    val sessionEvents = eventsToPersist.get(key)
                        ?: throw IllegalStateException("Required value was null.")
                    persistedEvents.add(key, sessionEvents.eventsToPersist())
                }
                EventStore.save(persistedEvents)
            } catch (e: Throwable) {
                CrashGuard.handle(MathUtils::class.java, e)
            }
        }

        @JvmStatic
        @Synchronized
        fun persistEvent(key: EventKey, sessionEvents: SessionEvents) {
            if (CrashGuard.isCrashing(MathUtils::class.java)) {
                return
            }
            try {
                val persistedEvents = EventStore.readAndClear()
                persistedEvents.add(key, sessionEvents.eventsToPersist())
                EventStore.save(persistedEvents)
            } catch (e: Throwable) {
                CrashGuard.handle(MathUtils::class.java, e)
            }
        }

        // Bit 2 of flags selects a capacity of 0, otherwise -1 is passed on
        @JvmStatic
        fun createSharedFlow(scope: CoroutineScope, block: Function2, flags: Int): ProducerCoroutine {
            val capacity = if ((flags and 2) != 0) 0 else -1
            val channel = EventStore.createChannel(capacity, 4, BufferOverflow.SUSPEND)
            val context = CoroutineBuilders.newContext(scope, EmptyCoroutineContext)
            val coroutine = ProducerCoroutine(context, channel, true, true)
            // Started with DEFAULT, so the returned coroutine is already scheduled to run block.
            coroutine.start(CoroutineStart.DEFAULT, coroutine, block)
            return coroutine
        }

        @JvmStatic
        fun resetRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // fromIndex is inclusive and toIndex exclusive; nothing is cleared when fromIndex >=
            // toIndex.
            for (index in fromIndex until toIndex) {
                array[index] = null
            }
        }

        @JvmStatic
        fun enableFullscreen(window: Window, fullscreen: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                CaptureState.update(window, fullscreen)
            } else {
                window.decorView.apply {
                    systemUiVisibility = if (fullscreen) {
                        // Only the three layout flags are masked in or out; other bits in
                        // systemUiVisibility stay as they were.
                        systemUiVisibility and (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).inv()
                    } else {
                        systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    }
                }
            }
        }

        @JvmStatic
        fun setSurroundingText(info: EditorInfo, text: CharSequence?, cursor: Int, anchor: Int) {
            // Extras are created when absent so the keys below can be stored.
            val extras = info.extras ?: Bundle().also { info.extras = it }
            // The text is copied into a SpannableStringBuilder, so later edits to the caller's
            // text are not seen. Null text is stored as null.
            val sequence = text?.let { SpannableStringBuilder(it) }
            // These keys must match the ones EditorInfoCompat reads.
            extras.putCharSequence(
                "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT",
                sequence,
            )
            extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", cursor)
            extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", anchor)
        }

        @JvmStatic
        fun attachKeyboardListener(activity: Activity) {
            val hashCode = activity.hashCode()
            var observers: HashMap<Int, ViewHierarchyObserver>? = null
            if (!CrashGuard.isCrashing(ViewHierarchyObserver::class.java)) {
                try {
                    observers = ViewHierarchyObserver.observers
                } catch (e: Throwable) {
                    CrashGuard.handle(ViewHierarchyObserver::class.java, e)
                }
            }
            // Observers are kept per activity hash code, so a later attach reuses the same
            // observer.
            val observer = observers!!.getOrPut(hashCode) { ViewHierarchyObserver(activity) }
            if (!CrashGuard.isCrashing(ViewHierarchyObserver::class.java)) {
                try {
                    if (!CrashGuard.isCrashing(observer)) {
                        try {
                            // getAndSet keeps the listener from being added twice when attach is
                            // called again for the same activity.
                            if (!observer.isTracking.getAndSet(true)) {
                                val view = ActivityViews.getRootView(observer.activityReference.get())
                                if (view != null) {
                                    val viewTreeObserver = view.viewTreeObserver
                                    if (viewTreeObserver.isAlive) {
                                        viewTreeObserver.addOnGlobalLayoutListener(observer)
                                        // Runs once right away so the current layout is handled
                                        // without waiting for the next layout pass.
                                        observer.process()
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(observer, e)
                        }
                    }
                } catch (e: Throwable) {
                    CrashGuard.handle(ViewHierarchyObserver::class.java, e)
                }
            }
        }

        @JvmStatic
        fun step(range: IntSpan, step: Int): IntStepSpan {
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            val first = range.first
            val last = range.last
            // The result keeps the range's direction: a range with step -1 and step 3 yields step
            // -3.
            val signedStep = if (range.step <= 0) -step else step
            return IntStepSpan(first, last, signedStep)
        }

        @JvmStatic
        fun detachKeyboardListener(activity: Activity) {
            val hashCode = activity.hashCode()
            var observers: HashMap<Int, ViewHierarchyObserver>? = null
            if (!CrashGuard.isCrashing(ViewHierarchyObserver::class.java)) {
                try {
                    observers = ViewHierarchyObserver.observers
                } catch (e: Throwable) {
                    CrashGuard.handle(ViewHierarchyObserver::class.java, e)
                }
            }
            val observer = observers!!.remove(hashCode)
            if (observer != null && !CrashGuard.isCrashing(ViewHierarchyObserver::class.java)) {
                try {
                    if (!CrashGuard.isCrashing(observer)) {
                        try {
                            // The listener is removed only if this observer was tracking; repeated
                            // detaches do nothing.
                            if (observer.isTracking.getAndSet(false)) {
                                val view = ActivityViews.getRootView(observer.activityReference.get())
                                if (view != null) {
                                    val viewTreeObserver = view.viewTreeObserver
                                    if (viewTreeObserver.isAlive) {
                                        viewTreeObserver.removeOnGlobalLayoutListener(observer)
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            CrashGuard.handle(observer, e)
                        }
                    }
                } catch (e: Throwable) {
                    CrashGuard.handle(ViewHierarchyObserver::class.java, e)
                }
            }
        }

        @JvmStatic
        fun until(from: Int, to: Int): IntSpan {
            // Guards the to - 1 below: for Int.MIN_VALUE it would wrap to Int.MAX_VALUE. Example:
            // until(0, 5) gives 0..4, and until(3, 3) gives 3..2, which is empty.
            if (to <= Int.MIN_VALUE) {
                return IntSpan.EMPTY
            }
            return IntSpan(from, to - 1, 1)
        }

        // Replaces each %s in order; arguments left over are appended in square brackets
        @JvmStatic
        fun lenientFormat(template: String, vararg args: Any?): String {
            @Suppress("UNCHECKED_CAST")
            val values = args as Array<Any?>
            for (index in values.indices) {
                val arg = values[index]
                // Values are overwritten with their strings inside the vararg array. A toString
                // that throws is logged and shown as <Class@hash threw ExceptionName>.
                values[index] = if (arg == null) {
                    "null"
                } else {
                    try {
                        arg.toString()
                    } catch (e: Exception) {
                        val name = arg.javaClass.name
                        val hash = Integer.toHexString(System.identityHashCode(arg))
                        val objectString = Joiner.join(StringBuilder(name.length + 1 + hash.length), name, "@", hash)
                        Logger.getLogger("com.google.common.base.Strings")
                            .logp(
                                Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                                "Exception during lenientFormat for " + objectString, e,
                            )
                        val exceptionName = e.javaClass.name
                        StringBuilder(exceptionName.length + objectString.length + 9).append("<").append(objectString)
                            .append(" threw ").append(exceptionName).append(">").toString()
                    }
                }
            }
            // The capacity assumes about 16 characters per argument; the builder grows if that is
            // too little.
            val builder = StringBuilder(template.length + values.size * 16)
            var templateStart = 0
            var argIndex = 0
            // Placeholders beyond the argument count stay in the text as "%s". Example: "a %s b"
            // with 1 and 2 gives "a 1 b [2]", and "%s %s" with 1 gives "1 %s".
            while (argIndex < values.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[argIndex])
                argIndex++
                templateStart = placeholderStart + 2
            }
            builder.append(template, templateStart, template.length)
            if (argIndex < values.size) {
                builder.append(" [")
                builder.append(values[argIndex])
                for (index in argIndex + 1 until values.size) {
                    builder.append(", ")
                    builder.append(values[index])
                }
                builder.append(']')
            }
            return builder.toString()
        }

        // Composes the items lazily in a subcompose layout; skipped when no input changed
        @JvmStatic
        fun lazyLayout(
            itemSource: ItemSource,
            modifier: ViewModifier,
            prefetchState: PrefetchState?,
            measurePolicy: Function2,
            composer: Composer,
            changed: Int,
        ) {
            composer.startRestartGroup(852831187)
            val dirty = (if (composer.changed(itemSource)) 4 else 2) or changed or
                (if (composer.changed(modifier)) 32 else 16) or
                (if (composer.changed(prefetchState)) 256 else 128) or
                (if (composer.changed(measurePolicy)) 2048 else 1024)
            // Each input sets one of two bits in its slot of dirty, the higher one when the
            // composer reports it changed. The body is skipped only when every checked slot holds
            // the unchanged bit and the composer is skipping.
            if ((dirty and 0x16db) == 1170 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val currentItemSource = SnapshotStates.rememberUpdatedState(itemSource, composer)
                // Groups are matched by position, so the order and nesting of these start and end
                // calls must stay the same on every composition.
                composer.startReplaceableGroup(15454635)
                val holder = Saveables.rememberSaveable(
                    arrayOf<Any>(), SaveableStateHolder.SAVER, HolderInitializer.INSTANCE, composer, 4,
                ) as SaveableStateHolder
                holder.parentRegistry = composer.consume(SaveableRegistries.LOCAL) as SaveableRegistry?
                composer.end(false)
                composer.startReplaceableGroup(-492369756)
                var factoryValue = composer.rememberedValue()
                val empty = ComposerDefaults.EMPTY
                if (factoryValue === empty) {
                    factoryValue = ItemContentFactory(holder, StateReader(currentItemSource, 1))
                    composer.updateRememberedValue(factoryValue)
                }
                composer.end(false)
                val itemContentFactory = factoryValue as ItemContentFactory
                composer.startReplaceableGroup(-492369756)
                var stateValue = composer.rememberedValue()
                if (stateValue === empty) {
                    stateValue = SubcomposeLayoutState(ReusePolicy(itemContentFactory))
                    composer.updateRememberedValue(stateValue)
                }
                composer.end(false)
                val subcomposeState = stateValue as SubcomposeLayoutState
                composer.startReplaceableGroup(617316839)
                if (prefetchState != null) {
                    LazyPrefetcher.prefetch(
                        prefetchState, itemContentFactory, subcomposeState, composer,
                        ((dirty shr 6) and 0xe) or 0x240,
                    )
                }
                composer.end(false)
                composer.startReplaceableGroup(511388516)
                val invalid = composer.changed(itemContentFactory) or composer.changed(measurePolicy)
                var policyValue = composer.rememberedValue()
                // The policy is rebuilt when the item factory or measurePolicy changes. The
                // factory and subcompose state above are created once and then reused.
                if (invalid || policyValue === empty) {
                    policyValue = ProgressEvent(itemContentFactory, 15, measurePolicy)
                    composer.updateRememberedValue(policyValue)
                }
                composer.end(false)
                SubcomposeLayouts.layout(subcomposeState, modifier, policyValue as Function2, composer, (dirty and 0x70) or 8)
            }
            // A null scope means nothing can restart this call. Otherwise the restarter keeps the
            // same arguments so recomposition can run it again.
            val scope = composer.endRestartGroup() ?: return
            scope.updateBlock = LayoutRestarter(itemSource, modifier, prefetchState, measurePolicy, changed)
        }

        @JvmStatic
        fun subarrayToString(array: Array<Any?>, offset: Int, length: Int, thisCollection: ListBuilder): String {
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (index in 0 until length) {
                if (index > 0) {
                    builder.append(", ")
                }
                val element = array[offset + index]
                // A collection that contains itself prints a marker instead of recursing forever.
                // Example output: "[1, (this Collection)]".
                if (element === thisCollection) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        // Appends count comma-separated "?" placeholders
        @JvmStatic
        fun appendPlaceholders(count: Int, builder: StringBuilder) {
            // Example: count 3 gives "?,?,?"; a count of 0 or less appends nothing.
            for (index in 0 until count) {
                builder.append("?")
                if (index < count - 1) {
                    builder.append(",")
                }
            }
        }

        @JvmStatic
        fun applyFragmentTransitions(fragment: BaseFragment) {
            // Enter and exit run forward, while return and reenter run backward.
            fragment.setExitTransition(createSharedAxisTransition(true)) // Outgoing
            fragment.setEnterTransition(createSharedAxisTransition(true)) // Incoming
            fragment.setReturnTransition(createSharedAxisTransition(false)) // Back to previous
            fragment.setReenterTransition(createSharedAxisTransition(false)) // Return to current
            // Overlap lets the incoming and outgoing transitions run at the same time.
            fragment.setAllowEnterTransitionOverlap(true)
            fragment.setAllowReturnTransitionOverlap(true)
        }

        @JvmStatic
        fun createSharedAxisTransition(forward: Boolean): MaterialSharedAxis {
            return MaterialSharedAxis(MaterialSharedAxis.X, forward).apply {
                p(R.id.app_bar)
                z = UpdateParams.add(R.id.app_bar, z)
                o(RecyclerView::class.java)
            }
        }

        // Suspends until the producer's channel is closed, then always runs block
        @JvmStatic
        suspend fun awaitClose(scope: ProducerScope, block: Action0) {
            // Must run in the producer's own coroutine: its Job has to be the scope itself.
            if (coroutineContext[Job.Key] !== scope) {
                throw IllegalStateException("awaitClose() can only be invoked from the producer context")
            }
            try {
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    val cancellable = CancellableContinuationImpl(1, continuation.intercepted())
                    cancellable.initCancellability()
                    (scope as ChannelCoroutine).invokeOnClose(ResumeHandler(10, cancellable))
                    cancellable.getResult()
                }
            } finally {
                // block runs in finally, so it also runs when the wait ends by cancellation.
                block.invoke()
            }
        }

        @JvmStatic
        fun contrastRatio(alpha: Float, color: Long, overlay: Long, background: Long): Float {
            val composited = ColorMath.compositeOver(ColorAlpha.copy(alpha, color), background)
            // Both luminances are offset by 0.05 and the larger is divided by the smaller, so
            // argument order does not matter and the result is at least 1. Example: luminances 1
            // and 0 give 1.05 / 0.05 = 21.
            val first = ColorMath.luminance(ColorMath.compositeOver(overlay, composited)) + 0.05f
            val second = ColorMath.luminance(composited) + 0.05f
            return Math.max(first, second) / Math.min(first, second)
        }

        // Bit 2 of flags drops typeParameterOwner
        @JvmStatic
        fun childContext(
            context: ResolverContext,
            containingDeclaration: DeclarationDescriptor,
            typeParameterOwner: TypeParameterListOwner?,
            flags: Int,
        ): ResolverContext {
            var owner = typeParameterOwner
            // When bit 2 is set, the parent's type parameter resolver is reused.
            if ((flags and 2) != 0) {
                owner = null
            }
            // NONE mode computes the qualifiers on first access without locking, so the context
            // must not be shared across threads before that access.
            val defaultQualifiers = lazy(LazyThreadSafetyMode.NONE, QualifiersInitializer(context, 0, containingDeclaration))
            val components = context.components as ResolverComponents
            val typeParameterResolver = if (owner != null) {
                LazyTypeParameterResolver(context, containingDeclaration, owner, 0)
            } else {
                context.typeParameterResolver as TypeParameterResolver
            }
            return ResolverContext(components, typeParameterResolver, defaultQualifiers)
        }

        @JvmStatic
        fun coerceIn(value: Double, minimum: Double, maximum: Double): Double {
            // A range where min equals max is allowed and always yields that value. A NaN value
            // passes through unchanged, since every comparison with it is false.
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximum +
                        " is less than minimum " + minimum + ".",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceIn(value: Float, minimum: Float, maximum: Float): Float {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximum +
                        " is less than minimum " + minimum + ".",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceIn(value: Int, minimum: Int, maximum: Int): Int {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximum +
                        " is less than minimum " + minimum + ".",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceIn(value: Long, minimum: Long, maximum: Long): Long {
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum " + maximum +
                        " is less than minimum " + minimum + ".",
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun launchTransition(transition: a_2): Job {
            val immediate = MainDispatcherLoader.dispatcher.immediate
            // UNDISPATCHED starts the job in the calling thread until its first suspension.
            // GlobalScope ties it to no lifecycle, so the returned Job is the only handle for
            // cancelling it.
            return CoroutineBuilders.launch(GlobalScope, immediate, CoroutineStart.UNDISPATCHED, TransitionJob(5, transition, null))
        }

        @JvmStatic
        fun withAdditionalAnnotations(context: ResolverContext, additionalAnnotations: Annotations): ResolverContext {
            // Empty annotations return the same context instance.
            if (additionalAnnotations.isEmpty()) {
                return context
            }
            return ResolverContext(
                context.components as ResolverComponents,
                context.typeParameterResolver as TypeParameterResolver,
                lazy(LazyThreadSafetyMode.NONE, QualifiersInitializer(context, 1, additionalAnnotations)),
            )
        }

        // Reads the version header and the package proto; the stream is closed either way
        @JvmStatic
        fun createBuiltInsPackageFragment(
            fqName: FqName,
            storageManager: StorageManager,
            module: ModuleDescriptor,
            stream: InputStream,
        ): BuiltInsPackageFragment {
            val version: BuiltInsBinaryVersion
            val ourVersion: BuiltInsBinaryVersion
            val proto: PackageFragment?
            try {
                version = VersionReaders.readBuiltInsVersion(stream)
                ourVersion = BuiltInsBinaryVersion.INSTANCE
                // Major 0 needs our major to be 0 and an equal minor. Any other major must match
                // ours, and its minor may not be newer. With ours at 1.4, 1.3 passes and 1.5
                // fails; with ours at 0.4, 0.3 fails.
                val compatible = if (version.major == 0) {
                    ourVersion.major == 0 && version.minor == ourVersion.minor
                } else {
                    version.major == ourVersion.major && version.minor <= ourVersion.minor
                }
                proto = if (compatible) {
                    val registry = ExtensionRegistry()
                    BuiltInsProtoBuf.registerAllExtensions(registry)
                    val parser = PackageFragment.PARSER
                    val input = CodedInput(stream)
                    val message = parser.parsePartialFrom(input, registry) as Message
                    try {
                        // Checks that parsing stopped at a clean end of input. The parsed message
                        // is stored on the exception before it is rethrown.
                        input.checkLastTagWas(0)
                    } catch (e: InvalidProtocolBufferException) {
                        e.o = message
                        throw e
                    }
                    // A message missing required fields is reported as
                    // InvalidProtocolBufferException, with the message stored on it.
                    if (!message.isInitialized()) {
                        val exception = InvalidProtocolBufferException(UninitializedMessageException().message)
                        exception.o = message
                        throw exception
                    }
                    message as PackageFragment
                } else {
                    null
                }
            } catch (e: Throwable) {
                try {
                    throw e
                } finally {
                    a4_2.j(stream, e)
                }
            }
            stream.close()
            // proto is null only when the versions are incompatible. The stream is closed before
            // this is reported.
            if (proto == null) {
                throw UnsupportedOperationException(
                    "Kotlin built-in definition format version is not supported: expected " +
                        ourVersion + ", actual " + version + ". Please update Kotlin",
                )
            }
            return BuiltInsPackageFragment(fqName, storageManager, module, proto, version)
        }

        @JvmStatic
        fun saveDetectionResult(dao: CaptureDao, captureUuid: Uuid, engineUuids: Set<String>) {
            // Does nothing when no record exists for the capture.
            val record = dao.captureById(captureUuid).current() as CaptureRecord? ?: return
            val updatedResult = NoteDetectionResult(record.detectionData).apply {
                setImageSize(record.imageWidth, record.imageHeight)
                // Only the listed engines are marked completed; others keep their stored state.
                engineUuids.forEach { setEngineCompleted(it, true) }
            }.encode()
            dao.updateDetectionResult(updatedResult, captureUuid)
        }

        @JvmStatic
        fun dpToMillimeters(widthDp: Float, heightDp: Float): PhysicalSize {
            return PhysicalSize(widthDp * 25.4f, heightDp * 25.4f)
        }

        // Returns 0 normal, 1 bold, 2 italic or 3 bold italic
        @JvmStatic
        fun typefaceStyle(fontWeight: FontWeight, fontStyle: Int): Int {
            // Any weight at or above BOLD counts as bold. Any fontStyle other than 1 counts as
            // upright.
            val isBold = fontWeight.compareTo(FontWeight.BOLD) >= 0
            val isItalic = fontStyle == 1
            if (isItalic && isBold) {
                return 3
            }
            if (isBold) {
                return 1
            }
            if (isItalic) {
                return 2
            }
            return 0
        }

        // Byte arrays are returned as copies
        @JvmStatic
        fun getOrDefault(preferences: Preferences, key: PreferenceKey, defaultValue: Serializable?): Any? {
            var value = preferences.values[key]
            if (value is ByteArray) {
                // The copy keeps callers from changing the stored bytes. A missing or null value
                // falls back to defaultValue.
                value = value.copyOf(value.size)
            }
            return value ?: defaultValue
        }

        @JvmStatic
        fun resolveThemeValue(context: Context, theme: Int): TypedValue {
            val typedValue = TypedValue()
            // References are resolved, so the result holds the final value. If the attribute is
            // not defined, typedValue keeps its defaults.
            context.theme.resolveAttribute(theme, typedValue, true)
            return typedValue
        }

        @JvmStatic
        fun getThemeBoolean(context: Context, theme: Int): Boolean {
            val value = resolveThemeValue(context, theme)
            // A literal boolean is read from data; anything else is looked up as a boolean
            // resource.
            return if (value.type == TypedValue.TYPE_INT_BOOLEAN) {
                value.data != 0
            } else {
                context.resources.getBoolean(value.resourceId)
            }
        }

        @JvmStatic
        fun getThemeColor(context: Context, theme: Int): Int {
            val value = resolveThemeValue(context, theme)
            // A resource reference is loaded as a color; otherwise data holds the literal color.
            return if (value.resourceId != 0) {
                ColorLoader.load(context, value.resourceId)
            } else {
                value.data
            }
        }

        @JvmStatic
        fun getThemeDrawable(context: Context, theme: Int): Drawable? {
            val value = resolveThemeValue(context, theme)
            return if (value.resourceId != 0) {
                DrawableLoader.load(context, value.resourceId)
            } else {
                if (value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
                    ColorDrawable(value.data)
                } else {
                    DrawableLoader.load(context, value.resourceId)
                }
            }
        }

        @JvmStatic
        fun hasPermission(context: Context, permission: String): Boolean {
            return try {
                c5_2.g(context, permission) == 0
            } catch (e: RuntimeException) {
                // Any RuntimeException from the check is logged and treated as not granted.
                Logs.tree.error(e, "Failed to check for permission %s", permission)
                false
            }
        }
    }

}

// Utility to update only if parameters differ
fun Bounds.updateRect(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float
): Boolean {
    // Exact float comparison: only a real change to an edge writes the fields and returns true.
    if (left != this.left || top != this.top ||
        right != this.right || bottom != this.bottom
    ) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        return true
    }
    return false
}

fun Bounds.moveRectTo(
    targetLeft: Float,
    targetTop: Float
): Boolean {
    // Example: left 10 and targetLeft 30 give dx 20; the size is unchanged.
    val dx = targetLeft - left
    val dy = targetTop - top
    return offsetRect(dx, dy)
}

// Offset rectangle by dx/dy and update only if necessary
fun Bounds.offsetRect(dx: Float, dy: Float): Boolean {
    return updateRect(left + dx, top + dy, right + dx, bottom + dy)
}

// Center rectangle at given position without resizing
fun Bounds.centerRectAt(centerX: Float, centerY: Float) {
    val dx = centerX - h4_2.u(this)
    val dy = centerY - h4_2.w(this)
    // The result of offsetRect is discarded here.
    offsetRect(dx, dy)
}

// Resize rectangle around its center to parentWidth x parentHeight and update only if necessary
fun Bounds.centerRectIn(parentWidth: Float, parentHeight: Float): Boolean {
    // Left moves by dx and right by -dx, so the center stays put. Example: if h4_2.I gives 100 and
    // parentWidth is 60, dx is 20, and left grows by 20 while right shrinks by 20.
    val dx = (h4_2.I(this) - parentWidth) / 2f
    val dy = (h4_2.z(this) - parentHeight) / 2f
    return updateRect(left + dx, top + dy, right - dx, bottom - dy)
}

// Offset rectangle; bit 1 of flags drops dx and bit 2 drops dy
fun Bounds.offsetRectWithDefaults(
    dx: Float,
    dy: Float,
    flags: Int
) {
    // Bits 1 and 2 are checked on their own, so flags 3 drops both deltas.
    val deltaX = if ((flags and 1) != 0) 0f else dx
    val deltaY = if ((flags and 2) != 0) 0f else dy
    offsetRect(deltaX, deltaY)
}
