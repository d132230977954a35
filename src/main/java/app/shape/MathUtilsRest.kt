// Members of the merged MathUtils bag that wait on classes of other parts or on names no file
// holds yet: CrashGuard (ANALYTICS, still out) and the Facebook app-events/view-observer classes
// (persistEvents, persistEvent, attach/detachKeyboardListener), androidx.transition.a_2 and its
// TransitionJob lambda (launchTransition), the CaptureDao rows and NoteDetectionResult members that
// saveDetectionResult calls, and the decompiled Compose body of lazyLayout (to be written as a
// @Composable on the library's LazyLayout); createBuiltInsPackageFragment repeats kotlin-reflect's
// BuiltInsPackageFragmentImpl.create, whose constructor is private. Nothing calls them.
// Move each back into MathUtils' companion once what it needs compiles.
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
import com.google.android.gms.internal.measurement.UiUtils
import com.google.android.gms.internal.measurement.c5_2
import com.google.android.gms.internal.measurement.ViewGeometry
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

/**
 * Static helpers: the persisting of pending app events and per-activity layout observers, each
 * behind a CrashGuard check, plus a lazy subcompose layout, a transition launched on the main
 * thread, the update of a capture's detection result and the reading of a built-ins package from a
 * stream.
 */
object MathUtilsRest {

        // Merges every session's pending events into the persisted store
        @JvmStatic
        @Synchronized
        fun persistEvents(eventsToPersist: EventCollection) {
            // Once CrashGuard tracks this class, persisting is skipped entirely, and every failure
            // inside the try is reported against this class instead of being thrown to the caller.
            if (CrashGuard.isTracked(MathUtilsRest::class.java)) {
                return
            }
            try {
                // The stored events are read and cleared first, each key's pending events are
                // added to them, and the whole set is saved back in one write; both persist
                // methods are synchronized, so their read, add and save steps never run at the
                // same time.
                val persistedEvents = EventStore.readAndClear()
                for (key in eventsToPersist.keys()) {
                    // A key with no value throws, the catch below reports it, and the save is then
                    // skipped for the whole batch, including keys already added.
                    val sessionEvents = eventsToPersist.get(key)
                        ?: throw IllegalStateException("Required value was null.")
                    persistedEvents.add(key, sessionEvents.eventsToPersist())
                }
                EventStore.save(persistedEvents)
            } catch (e: Throwable) {
                CrashGuard.report(MathUtilsRest::class.java, e)
            }
        }

        @JvmStatic
        @Synchronized
        fun persistEvent(key: EventKey, sessionEvents: SessionEvents) {
            if (CrashGuard.isTracked(MathUtilsRest::class.java)) {
                return
            }
            try {
                // Same read, add and save as persistEvents, for a single key.
                val persistedEvents = EventStore.readAndClear()
                persistedEvents.add(key, sessionEvents.eventsToPersist())
                EventStore.save(persistedEvents)
            } catch (e: Throwable) {
                CrashGuard.report(MathUtilsRest::class.java, e)
            }
        }

        @JvmStatic
        fun attachKeyboardListener(activity: Activity) {
            // Observers are keyed by the activity's hashCode, so attach and detach must be given
            // the same activity instance to find the same entry.
            val hashCode = activity.hashCode()
            var observers: HashMap<Int, ViewHierarchyObserver>? = null
            if (!CrashGuard.isTracked(ViewHierarchyObserver::class.java)) {
                try {
                    observers = ViewHierarchyObserver.observers
                } catch (e: Throwable) {
                    CrashGuard.report(ViewHierarchyObserver::class.java, e)
                }
            }
            // getOrPut makes at most one observer per activity; when the observer map could not be
            // read, because CrashGuard tracks the class or reading it failed, the method returns
            // without attaching.
            val observer = observers?.getOrPut(hashCode) { ViewHierarchyObserver(activity) } ?: return
            if (!CrashGuard.isTracked(ViewHierarchyObserver::class.java)) {
                try {
                    if (!CrashGuard.isTracked(observer)) {
                        try {
                            // getAndSet(true) lets only the first attach add the global layout
                            // listener; a second attach for the same activity finds the flag
                            // already set and does nothing. The flag stays set even when the root
                            // view is missing or its tree observer is no longer alive.
                            if (!observer.isTracking.getAndSet(true)) {
                                val view = ActivityViews.getRootView(observer.activityReference.get())
                                if (view != null) {
                                    val viewTreeObserver = view.viewTreeObserver
                                    if (viewTreeObserver.isAlive) {
                                        viewTreeObserver.addOnGlobalLayoutListener(observer)
                                        // The observer runs once right away instead of waiting for
                                        // the next layout pass.
                                        observer.process()
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            CrashGuard.report(observer, e)
                        }
                    }
                } catch (e: Throwable) {
                    CrashGuard.report(ViewHierarchyObserver::class.java, e)
                }
            }
        }

        @JvmStatic
        fun detachKeyboardListener(activity: Activity) {
            // Looks up the same hashCode key that attachKeyboardListener used.
            val hashCode = activity.hashCode()
            var observers: HashMap<Int, ViewHierarchyObserver>? = null
            if (!CrashGuard.isTracked(ViewHierarchyObserver::class.java)) {
                try {
                    observers = ViewHierarchyObserver.observers
                } catch (e: Throwable) {
                    CrashGuard.report(ViewHierarchyObserver::class.java, e)
                }
            }
            // The observer is taken out of the map even when the listener removal below is
            // skipped, so a later attach builds a new observer.
            val observer = observers?.remove(hashCode)
            if (observer != null && !CrashGuard.isTracked(ViewHierarchyObserver::class.java)) {
                try {
                    if (!CrashGuard.isTracked(observer)) {
                        try {
                            // getAndSet(false) removes the listener only if an attach had set the
                            // flag, so detaching twice, or without attaching first, is harmless.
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
                            CrashGuard.report(observer, e)
                        }
                    }
                } catch (e: Throwable) {
                    CrashGuard.report(ViewHierarchyObserver::class.java, e)
                }
            }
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
            // Each input adds a 'changed' or 'same' bit in its own three-bit slot. With changed at
            // 0 and no input changed, dirty is 2|16|128|1024 = 1170; if itemSource changed, its 4
            // replaces the 2.
            val dirty = (if (composer.changed(itemSource)) 4 else 2) or changed or
                (if (composer.changed(modifier)) 32 else 16) or
                (if (composer.changed(prefetchState)) 256 else 128) or
                (if (composer.changed(measurePolicy)) 2048 else 1024)
            // Masking with 0x16db keeps the low two bits of each slot. 1170 survives the mask, so
            // an unchanged call can skip its body; with a changed itemSource, the 4 is masked away
            // and the result is 1168, so the body runs.
            if ((dirty and 0x16db) == 1170 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val currentItemSource = SnapshotStates.rememberUpdatedState(itemSource, composer)
                composer.startReplaceableGroup(15454635)
                // The saveable holder is remembered across recompositions, and its parent registry
                // is refreshed from the current composition local on every run.
                val holder = Saveables.rememberSaveable(
                    arrayOf<Any>(), SaveableStateHolder.SAVER, HolderInitializer.INSTANCE, composer, 4,
                ) as SaveableStateHolder
                holder.parentRegistry = composer.consume(SaveableRegistries.LOCAL) as SaveableRegistry?
                composer.end(false)
                composer.startReplaceableGroup(-492369756)
                // rememberedValue returns ComposerDefaults.EMPTY the first time, so the item
                // content factory is built once; the item source reaches it through the updated
                // state, which lets the factory see new sources without being rebuilt.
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
                    // The subcompose layout state is likewise built once, around a reuse policy
                    // over the same factory.
                    stateValue = SubcomposeLayoutState(ReusePolicy(itemContentFactory))
                    composer.updateRememberedValue(stateValue)
                }
                composer.end(false)
                val subcomposeState = stateValue as SubcomposeLayoutState
                composer.startReplaceableGroup(617316839)
                // Prefetching runs only when a prefetch state is given; the flag argument shifts
                // dirty right by 6, keeps the bits in 0xe and adds 0x240.
                if (prefetchState != null) {
                    LazyPrefetcher.prefetch(
                        prefetchState, itemContentFactory, subcomposeState, composer,
                        ((dirty shr 6) and 0xe) or 0x240,
                    )
                }
                composer.end(false)
                composer.startReplaceableGroup(511388516)
                // Unlike the two values above, the measure policy wrapper is rebuilt whenever the
                // factory or measurePolicy changed, not only on first use.
                val invalid = composer.changed(itemContentFactory) or composer.changed(measurePolicy)
                var policyValue = composer.rememberedValue()
                if (invalid || policyValue === empty) {
                    policyValue = ProgressEvent(itemContentFactory, 15, measurePolicy)
                    composer.updateRememberedValue(policyValue)
                }
                composer.end(false)
                // dirty and 0x70 keeps the modifier's slot, which is also the modifier's slot in
                // the layout call, and adds 8.
                SubcomposeLayouts.layout(subcomposeState, modifier, policyValue as Function2, composer, (dirty and 0x70) or 8)
            }
            // endRestartGroup returns null when this run read no state that could invalidate it;
            // then no restart block is needed.
            val scope = composer.endRestartGroup() ?: return
            // On invalidation the layout is composed again with the same four inputs and the same
            // changed flags.
            scope.updateBlock = LayoutRestarter(itemSource, modifier, prefetchState, measurePolicy, changed)
        }

        @JvmStatic
        fun launchTransition(transition: a_2): Job {
            val immediate = MainDispatcherLoader.dispatcher.immediate
            // UNDISPATCHED runs the job on the calling thread until its first suspension, and
            // later resumes go to the immediate main dispatcher. GlobalScope is not cancelled with
            // any screen, so the returned Job is the handle for stopping it.
            return CoroutineBuilders.launch(GlobalScope, immediate, CoroutineStart.UNDISPATCHED, TransitionJob(5, transition, null))
        }

        @JvmStatic
        fun saveDetectionResult(dao: CaptureDao, captureUuid: Uuid, engineUuids: Set<String>) {
            // When no capture row exists for the uuid, the method returns without writing
            // anything.
            val record = dao.captureById(captureUuid).current() as CaptureRecord? ?: return
            // The result is rebuilt from the stored detection data, with the image size set from
            // the row and each given engine marked completed; an empty set only updates the size.
            val updatedResult = NoteDetectionResult(record.detectionData).apply {
                setImageSize(record.imageWidth, record.imageHeight)
                engineUuids.forEach { setEngineCompleted(it, true) }
            }.encode()
            // The encoded result is written back under the same capture uuid.
            dao.updateDetectionResult(updatedResult, captureUuid)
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
                // For major version 0, the minors must match exactly. Otherwise the major must
                // match and the stream's minor may not exceed ours: against 1.4, a stream of 1.3
                // is accepted, but 1.5 or 2.0 are not.
                val compatible = if (version.major == 0) {
                    ourVersion.major == 0 && version.minor == ourVersion.minor
                } else {
                    version.major == ourVersion.major && version.minor <= ourVersion.minor
                }
                // An incompatible version parses nothing and leaves proto null, which leads to the
                // UnsupportedOperationException after the stream is closed.
                proto = if (compatible) {
                    val registry = ExtensionRegistry()
                    BuiltInsProtoBuf.registerAllExtensions(registry)
                    val parser = PackageFragment.PARSER
                    val input = CodedInput(stream)
                    val message = parser.parsePartialFrom(input, registry) as Message
                    try {
                        // checkLastTagWas(0) makes parsing fail unless the last tag read was 0;
                        // the exception then carries the partly parsed message in its o field.
                        input.checkLastTagWas(0)
                    } catch (e: InvalidProtocolBufferException) {
                        e.o = message
                        throw e
                    }
                    // A message that is missing required fields is also rejected, with that
                    // message attached in the same way.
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
                // Any failure is rethrown as it is; the finally block passes the stream and the
                // error to UiUtils.j before the exception leaves the method.
                try {
                    throw e
                } finally {
                    UiUtils.j(stream, e)
                }
            }
            // Reached only when nothing threw, so the stream is closed before the version check
            // below can fail.
            stream.close()
            if (proto == null) {
                throw UnsupportedOperationException(
                    "Kotlin built-in definition format version is not supported: expected " +
                        ourVersion + ", actual " + version + ". Please update Kotlin",
                )
            }
            // The fragment keeps the version read from the stream, not ours.
            return BuiltInsPackageFragment(fqName, storageManager, module, proto, version)
        }
}
