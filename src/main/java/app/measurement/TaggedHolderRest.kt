// The kinds of TaggedHolder but 6 (the scaled draw layer, in TaggedHolder.kt): measurement, crypto, focus, insets and
// compose internals that no built file makes; kind 20 is the S Pen session, which SPenManager.SPen holds in full.
package app.measurement

import app.callback2.BundleListener
import app.callback2.KeyedBundleListener
import android.content.Context
import android.os.Bundle
import android.text.TextPaint
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import animatable.AnimatableSource
import blocks.BlockOps
import bridge.Bridge
import bytes.ByteOps
import callbacks.IndexedCallback
import collections.ArrayUtils
import color.ColorModels
import color.ColorSpaceAdapters
import color.ColorSpaceBase
import color.RgbSpace
import com.google.firebase.encoders.EncodingException
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.iconswitch.IconSwitch
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.feature.stylus.`SPenManager$SPen$3`
import content.Failures
import controllers.ViewController
import crypto.KeyedFunction
import deferral.LazyValues
import descriptors.ClassifierInfo
import encoding.ObjectValueEncoder
import encoding.ValueEncoder
import engines.CryptoEngines
import engines.KeySizes
import factory.ValueFactory
import focus.FocusModifiers
import focus.FocusStatus
import focus.FocusTarget
import focus.FocusTargetRef
import functions.NoArgFunction
import functions.SingleArgFunction
import graphics.InsetValues
import holders.MultiHolder
import insets.InsetsDispatcher
import insets.InsetsListener
import insets.InsetsState
import inspect.Inspector
import interop.InteropElement
import interop.InteropState
import app.constant.IoScheduler
import layout.Padding
import linear.LinearFocusSearch
import logging.LogBatch
import masks.MaskSpec
import measure.MeasureRule
import modes.InitMode
import modifier.ModifierRoot
import modifier.UiModifier
import node.NodeOwner
import params.ParamHolder
import planar.PlanarFocusSearch
import pools.ObjectPool
import registry.ProviderRegistry
import scheduling.EventQueue
import scheduling.ScheduleConfig
import scheduling.TaskScheduler
import search.SearchCallback
import slots.Slot
import sources.SourceFactory
import spen.SlotSource
import spen.StylusSdk
import spen.StylusSdkHolder
import state.DeferredComputation
import state.MutableValueHolder
import state.Policies
import state.StateFactory
import state.ValueHolder
import streams.StreamEncoderContext
import strings.Messages
import stylus.AirCommandPlugin
import stylus.AirMotionPlugin
import stylus.StylusPlugin
import text.LayoutMetricsFunction
import text.TextWidthFunction
import transactions.FocusTransactions
import tree.FocusTree
import typography.PaintDefaults
import typography.PaintSettings
import ui.HorizontalPadding
import unit.LayoutDir
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

/**
 * One class serves many unrelated roles: each constructor sets kind and fills the untyped slots
 * first, second and third, and each method casts those slots to the types its own constructor
 * stored. Calling a method on a holder built by a different constructor therefore fails with a
 * ClassCastException or a null-pointer error rather than doing anything useful, so any change to a
 * slot's contents must be matched in the method that reads it.
 */
class TaggedHolderRest : UploadCallback, KeyedFunction, InsetsListener, ValueFactory, KeyedBundleListener, BundleListener {
    var kind: Int = 0
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null

    override fun create(): Any? {
        // All three casts must match what the caller stored; the scheduler is built from a fresh
        // queue and config, created on each call from the two factories in first and second.
        val queue = (first as ValueFactory).create()
        val config = (second as ValueFactory).create() as ScheduleConfig
        val context: Context = ((third as MultiHolder).payload as androidx.emoji2.text.o_2).a
        return TaskScheduler(queue as EventQueue, config, context)
    }

    /**
     * Kind 3 pads and resizes views but passes the insets on unchanged; every other kind pads the
     * board container, forwards the insets to its children itself and returns CONSUMED.
     */
    override fun onApplyWindowInsets(v: View, insets: InsetsState): InsetsState {
        return when (kind) {
            3 -> {
                val impl = insets.impl
                val view = first as View
                val basePadding = second as InsetValues
                // The non-null assertion throws if the impl has no insets for this type mask, so
                // this branch needs that type to be available.
                val cutoutInsets = impl.getInsets(135)!!
                com.google.android.gms.internal.measurement.ViewGeometry.setPaddingFromInsets(
                    view,
                    InsetValues.combine(basePadding, cutoutInsets),
                    true,
                    false,
                    true,
                    true,
                )
                val constraintLayout: View = first as ConstraintLayout
                val combinedInsets = impl.getInsets(7)
                // Height is the bottom-bar dimension plus the bottom inset, e.g. a 56 px bar with
                // a 48 px bottom inset gives 104 px.
                val targetHeight =
                    (third as NoteEditorFragment).resources
                        .getDimensionPixelSize(R.dimen.noteEditor_bottomBarHeight) + combinedInsets.bottom
                // Assigning layoutParams requests a new layout, so skipping it when the height
                // already matches avoids a layout pass on every insets dispatch.
                if (constraintLayout.layoutParams.height != targetHeight) {
                    val params: ViewGroup.LayoutParams = constraintLayout.layoutParams
                    params.height = targetHeight
                    constraintLayout.layoutParams = params
                }
                // Returning the insets unchanged lets the rest of the view hierarchy still see
                // them.
                insets
            }
            else -> {
                val fragment = first as BoardContainerFragment
                // The insets are stored on the fragment before use, so updateLayout and later
                // readers see the same values used for padding here.
                fragment.contentInsets = insets.impl.getInsetsIgnoringVisibility(135)
                val content = fragment.requireBinding().content
                val padding = second as Padding
                val top = padding.top + fragment.contentInsets.top
                // Only left, top and right gain the inset; the bottom keeps whatever padding the
                // content already has, e.g. base left 16 plus inset left 24 gives 40.
                content.setPadding(
                    padding.left + fragment.contentInsets.left,
                    top,
                    padding.right + fragment.contentInsets.right,
                    content.paddingBottom,
                )
                val iconSwitch: IconSwitch = fragment.requireBinding().iconSwitch
                val spacing = third as HorizontalPadding
                com.google.android.gms.internal.measurement.ViewGeometry.updatePadding(
                    iconSwitch,
                    spacing.left + fragment.contentInsets.left,
                    0,
                    spacing.right + fragment.contentInsets.right,
                    0,
                    10,
                )
                BoardContainerFragment.updateLayout(fragment)
                // Children are dispatched by hand because this branch returns CONSUMED, so the
                // container's children would otherwise not receive these insets.
                val container: ViewGroup = fragment.requireBinding().container
                val childCount = container.childCount
                for (i in 0 until childCount) {
                    InsetsDispatcher.dispatch(container.getChildAt(i), insets)
                }
                InsetsState.CONSUMED
            }
        }
    }

    /**
     * Built by the (service, appId, batch) constructor, so first is the app id, second the queued
     * batch and third the service; this must run on the service's worker thread while the service
     * is running, as the two checks enforce.
     */
    override fun onUploadResult(url: String?, status: Int, error: Throwable?, contentResponse: ByteArray?, headers: Map<*, *>?) {
        val rowId = (second as QueuedBatch).rowId
        val service = third as MeasurementService
        val appId = first as String

        service.scheduler().checkOnWorkerThread()
        service.checkRunning()

        try {
            // A missing body becomes an empty array so the failure path can always build a string
            // from it.
            val body = contentResponse ?: ByteArray(0)

            // Only 200 or 204 with no error counts as success; a 200 that arrives with an error
            // takes the retry path.
            if ((status == 200 || status == 204) && error == null) {
                val store = service.store
                MeasurementService.checkInitialized(store)
                store.deleteBatch(rowId)
                service.logger().verbose.log("Successfully uploaded batch from upload queue. appId, status", appId, Integer.valueOf(status))
                val network = service.network
                MeasurementService.checkInitialized(network)

                // When connected and more batches wait for the same app, the queue is drained at
                // once instead of waiting for the next scheduled upload.
                if (network.isConnected()) {
                    val pendingStore = service.store
                    MeasurementService.checkInitialized(pendingStore)
                    if (pendingStore.hasPendingBatches(appId)) {
                        service.processQueue(appId)
                        return
                    }
                }

                service.scheduleNextUpload()
                return
            }

            val works = String(body, StandardCharsets.UTF_8)
            // The body is cut to at most 32 characters for the log, e.g. a 40-character error page
            // logs its first 32; min keeps shorter bodies from going out of range.
            val substring = works.substring(0, kotlin.math.min(32, works.length))

            service.logger().warning.logWithError(
                "Network upload failed. Will retry later. appId, status, error",
                appId,
                Integer.valueOf(status),
                if (error == null) substring else error,
            )

            val store = service.store
            MeasurementService.checkInitialized(store)
            // A failed upload keeps the batch but bumps its retry count before scheduling another
            // attempt.
            store.incrementRetryCount(rowId)
            service.scheduleNextUpload()
        } finally {
            // The finally block clears the in-progress flag and releases the lock on every path,
            // including both early returns and any thrown exception.
            service.uploadInProgress = false
            service.releaseUploadLock()
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Computes a MAC over message with the key and two subkeys stored by the key constructor: CBC
     * chaining over AES on single 16-byte blocks, with the last block mixed with a subkey, then
     * truncated to s bytes. An s above 16 is rejected; s of 0 yields an empty array.
     */
    override fun compute(s: Int, message: ByteArray): ByteArray {
        if (s > 16) {
            throw InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes")
        }

        val cipher = CryptoEngines.CIPHER.getInstance("AES/ECB/NoPadding") as Cipher
        // Mode 1 is encryption mode; the cipher is only ever given one 16-byte block at a time, so
        // ECB without padding acts as the raw block cipher here.
        cipher.init(1, first as SecretKeySpec)

        // At least one block is used even for an empty message, e.g. 0 bytes gives 1 block, 20
        // bytes gives 2 and 32 bytes gives 2.
        val blocks = Math.max(1, Math.ceil(message.size / 16.0).toInt())
        val padded: ByteArray

        // For 32 bytes the last block is bytes 16 to 31 mixed with second; for 20 bytes the 4
        // trailing bytes go to the other branch.
        if (blocks * 16 == message.size) {
            // Complete last block: mixed with the first subkey
            padded = ByteOps.xorRange((blocks - 1) * 16, 0, 16, message, second as ByteArray)
        } else {
            // Incomplete last block: bit-padded and mixed with the second subkey
            val last = Arrays.copyOfRange(message, (blocks - 1) * 16, message.size)
            if (last.size >= 16) {
                throw IllegalArgumentException("x must be smaller than a block.")
            }
            val extend = Arrays.copyOf(last, 16)
            // The byte right after the data is set to 0x80 and the rest stays zero, e.g. 4
            // trailing bytes leave 0x80 at index 4; an empty message puts 0x80 at index 0.
            extend[last.size] = -128
            padded = ByteOps.xor(extend, third as ByteArray)
        }

        // The chain starts from a zero block; each full block before the last is mixed into it and
        // encrypted in turn, so the loop runs blocks - 1 times.
        var result = ByteArray(16)
        for (k in 0 until blocks - 1) {
            result = cipher.doFinal(ByteOps.xorRange(0, k * 16, 16, result, message))
        }

        // The prepared last block is mixed with the chain, encrypted once more and cut to the
        // first s bytes.
        return Arrays.copyOf(cipher.doFinal(ByteOps.xor(padded, result)), s)
    }

    /**
     * The focus state is read before the clear call, and only if that call reports a change is a
     * new state picked from the old one: the first three ordinals become Active, the next two
     * Deactivated and the sixth Inactive.
     */
    fun updateActiveState(keyboard: Boolean) {
        val state = first as FocusTarget
        val status = state.focusState
        if (FocusTransactions.clear(state, keyboard)) {
            val newState = when (status.ordinal) {
                0, 1, 2 -> FocusStatus.Active
                3, 4 -> FocusStatus.Deactivated
                5 -> FocusStatus.Inactive
                else -> throw NoWhenBranchMatchedException()
            }
            state.updateState(newState)
        }
    }

    /**
     * Only the one action string checked here releases the waiter that logEvent has parked in
     * third; all other events are ignored.
     */
    override fun onEvent(bundle: Bundle?, action: String?) {
        val latch = third as CountDownLatch?
        if (latch != null && "_ae" == action) {
            latch.countDown()
        }
    }


    override fun logEvent(params: Bundle?) {
        // Locking on the object in second lets only one logEvent at a time own the latch in third.
        synchronized(second!!) {
            Objects.toString(params)
            Log.isLoggable("FirebaseCrashlytics", 2)
            // A fresh latch per call means a countdown from an earlier event cannot release this
            // wait.
            third = CountDownLatch(1)
            (first as MultiHolder).logEvent(params)
            Log.isLoggable("FirebaseCrashlytics", 2)
            try {
                // Waits at most 500 ms for onEvent; a timeout or interruption just falls through,
                // so the call never blocks longer than that.
                if ((third as CountDownLatch).await(500, TimeUnit.MILLISECONDS)) {
                    Log.isLoggable("FirebaseCrashlytics", 2)
                }
            } catch (exception: InterruptedException) {
            }
            // Clearing third after the wait makes onEvent ignore events that arrive late.
            third = null
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun removeListener() {
        // Built by the (registry, key, provider) constructor, so first is the key and third the
        // provider to drop from that key's list.
        val sharedData = (second as ProviderRegistry).providers as MutableMap<Any?, Any?>
        val key = first as String
        val set = sharedData.remove(key) as MutableList<Any?>?
        set?.remove(third)
        // The key is removed first and put back only if its list still has entries, so a list
        // emptied here disappears from the map; an absent key changes nothing.
        if (set != null && set.isNotEmpty()) {
            sharedData[key] = set
        }
    }

    /**
     * Built through the colour-space constructor: first is the source space, second the
     * destination space and third an optional per-channel white-point scale.
     */
    fun transformColor(colors: FloatArray) {
        val colorInt = (first as ColorSpaceBase).toXyz(colors)
        val scale = third as FloatArray?

        if (scale != null) {
            // Each of the three XYZ channels returned by toXyz is multiplied by its ratio, e.g. a
            // scale of (0.9, 1.0, 1.2) turns (0.5, 0.5, 0.5) into (0.45, 0.5, 0.6).
            colorInt[0] *= scale[0]
            colorInt[1] *= scale[1]
            colorInt[2] *= scale[2]
        }

        (second as ColorSpaceBase).fromXyz(colorInt)
    }

    /**
     * On the first call the measure policy in third is wrapped in a mutable holder cached in
     * second; later calls reuse that holder, so a later change to third is not picked up.
     */
    fun getIntrinsicSize(): MeasureRule {
        var slot: ValueHolder? = second as MutableValueHolder?
        if (slot == null) {
            val policy = third as MeasureRule?
                ?: throw IllegalStateException("Intrinsic size is queried but there is no measure policy in place.")
            slot = StateFactory.mutableValueOf(policy, Policies.DEFAULT)
        }
        second = slot
        return slot.value as MeasureRule
    }

    /**
     * Returns true when focus moved or was handled. An explicit override on the focused node wins;
     * otherwise a one-dimensional search (1, 2), a planar search (3 to 6), a layout-based planar
     * search (7) or a child lookup (8) runs, and if that is not consumed the node's own state
     * decides.
     */
    fun moveFocus(direction: Int): Boolean {
        val node = first as FocusTarget
        // With no focused node under first there is nothing to move from, so the method returns
        // false.
        val root = FocusTree.findFocused(node)
        if (root != null) {
            val layoutDir = third as LayoutDir?
                ?: throw UninitializedPropertyAccessException("lateinit property layoutDirection has not been initialized")
            val data = root.overrides

            val target: FocusTargetRef = when (direction) {
                1 -> data.next
                2 -> data.previous
                5 -> data.up
                6 -> data.down
                // Direction 3 first tries start, or end when the layout direction has ordinal 1,
                // and falls back to the left override only when that choice is DEFAULT.
                3 -> {
                    var candidate: FocusTargetRef? = when (layoutDir.ordinal) {
                        0 -> data.start
                        1 -> data.end
                        else -> throw NoWhenBranchMatchedException()
                    }
                    if (candidate == FocusTargetRef.DEFAULT) {
                        candidate = null
                    }
                    candidate ?: data.left
                }
                // Direction 4 mirrors direction 3: end, or start for ordinal 1, and falls back to
                // the right override.
                4 -> {
                    var candidate: FocusTargetRef? = when (layoutDir.ordinal) {
                        0 -> data.end
                        1 -> data.start
                        else -> throw NoWhenBranchMatchedException()
                    }
                    if (candidate == FocusTargetRef.DEFAULT) {
                        candidate = null
                    }
                    candidate ?: data.right
                }
                7 -> FocusTargetRef.DEFAULT
                8 -> FocusTargetRef.DEFAULT
                else -> throw IllegalStateException("invalid FocusDirection")
            }

            // Any override other than DEFAULT is taken directly, and no search runs.
            if (target != FocusTargetRef.DEFAULT) {
                target.requestFocus()
                return true
            }

            val direction2 = third as LayoutDir?
                ?: throw UninitializedPropertyAccessException("lateinit property layoutDirection has not been initialized")

            val result = SearchCallback(8, root)
            val consumed: Boolean =
                if (direction == 1 || direction == 2) {
                    if (direction == 1) {
                        LinearFocusSearch.searchForward(node, result)
                    } else {
                        if (direction != 2) {
                            throw IllegalStateException("This function should only be used for 1-D focus search")
                        }
                        LinearFocusSearch.searchBackward(node, result)
                    }
                } else if (direction == 3 || direction == 4 || direction == 5 || direction == 6) {
                    PlanarFocusSearch.search(node, direction, result)
                } else if (direction == 7) {
                    // Direction 7 becomes a planar search in direction 4 for layout ordinal 0 and
                    // direction 3 for ordinal 1, starting from the focused node.
                    val newDirection =
                        when (direction2.ordinal) {
                            0 -> 4
                            1 -> 3
                            else -> throw NoWhenBranchMatchedException()
                        }
                    val parent = FocusTree.findFocused(node)
                    if (parent != null) PlanarFocusSearch.search(parent, newDirection, result) else false
                } else {
                    if (direction != 8) {
                        throw IllegalStateException("Invalid FocusDirection")
                    }
                    val parent = FocusTree.findFocused(node)
                    val next = if (parent != null) FocusTree.findChild(parent) else null
                    // Direction 8 succeeds only when the found child exists and differs from node,
                    // and then defers to the search callback's result.
                    if (next != node && next != null) result.invoke(next) as Boolean else false
                }

            if (!consumed) {
                // For the ordinals 0, 1, 2 and 4 without focus, only 1-D moves retry: the node's
                // state is updated and, if it now has focus, moveFocus runs again with the same
                // direction; every other case gives false.
                val own =
                    when (node.focusState.ordinal) {
                        0, 1, 2, 4 ->
                            if (node.focusState.hasFocus()) {
                                false
                            } else if (direction == 1 || direction == 2) {
                                updateActiveState(false)
                                if (node.focusState.hasFocus()) moveFocus(direction) else false
                            } else {
                                false
                            }
                        3 -> false
                        5 -> false
                        else -> throw NoWhenBranchMatchedException()
                    }

                if (!own) return false
            }

            return true
        }
        return false
    }

    @Throws(IOException::class)
    fun encodeTo(batch: LogBatch, buffer: ByteArrayOutputStream) {
        // first maps classes to object encoders, the context also gets the map in second and the
        // fallback encoder in third, and output goes into buffer.
        val encoders = first as HashMap<*, *>
        val context = StreamEncoderContext(buffer, encoders, second as HashMap<*, *>, third as ObjectValueEncoder)
        // A missing encoder for the batch class throws EncodingException instead of writing
        // nothing.
        val encoder: ValueEncoder = encoders[LogBatch::class.java] as ObjectValueEncoder?
            ?: throw EncodingException(Messages.withPrefix(LogBatch::class.java, "No encoder for "))
        encoder.encode(batch, context)
    }

    /**
     * Slots 0 and 1 are created on first request and cached in second and third, so repeated calls
     * return the same instance; any other index or a null source returns null.
     */
    fun getSlot(i: Int): Slot? {
        val slotTable = first as SlotSource? ?: return null

        if (i == 0) {
            if (second == null) second = Slot(0, slotTable)
            return second as Slot
        }
        if (i == 1) {
            if (third == null) third = Slot(1, slotTable)
            return third as Slot
        }

        return null
    }

    /**
     * Only kind is set; every slot stays null until a caller assigns it.
     */
    constructor(kind: Int, z: Boolean) {
        this.kind = kind
    }

    /**
     * General form used by the colour-space constructor with kind 21; slots are stored exactly as
     * given.
     */
    constructor(a: Any?, b: Any?, c: Any?, kind: Int) {
        this.kind = kind
        this.first = a
        this.second = b
        this.third = c
    }

    /**
     * The slot order must match onUploadResult, which reads first as the app id, second as the
     * batch and third as the service.
     */
    constructor(service: MeasurementService, appId: String, batch: QueuedBatch) {
        kind = 0
        first = appId
        second = batch
        third = service
    }

    constructor(masks: List<*>) {
        kind = 11
        third = masks
        // Both lists are presized and filled in step, so index i in first (path animation) and
        // second (opacity animation) belong to masks[i].
        first = ArrayList<Any?>(masks.size)
        second = ArrayList<Any?>(masks.size)
        for (i in 0 until masks.size) {
            @Suppress("UNCHECKED_CAST")
            (first as ArrayList<Any?>).add((masks[i] as MaskSpec).path.createAnimation())
            val opacity: AnimatableSource = (masks[i] as MaskSpec).opacity
            @Suppress("UNCHECKED_CAST")
            (second as ArrayList<Any?>).add(opacity.createAnimation())
        }
    }

    constructor(scheduler: IoScheduler, factory: SourceFactory) {
        kind = 12
        first = scheduler
        second = factory
        // third starts as an empty concurrent map, so several threads can add to it.
        third = ConcurrentHashMap<Any, Any>()
    }

    constructor(owner: NodeOwner) {
        kind = 2
        first = owner
    }

    constructor(key: Int, textPaint: TextPaint, charSequence: CharSequence) {
        kind = 10
        val none = InitMode.NONE
        // The three values are built lazily from the same paint and text; the third receives this
        // holder as well.
        first = LazyValues.of(none, LayoutMetricsFunction(key, textPaint, charSequence))
        second = LazyValues.of(none, TextWidthFunction(charSequence, 16, textPaint))
        third = LazyValues.of(none, DeferredComputation(this, charSequence, textPaint, 2))
    }

    constructor(holder: MultiHolder, c: Char) {
        kind = 22
        val unit = TimeUnit.MILLISECONDS
        // second is a fresh object that logEvent locks on; third stays null until logEvent creates
        // a latch.
        second = Any()
        first = holder
    }

    @Suppress("UNCHECKED_CAST")
    constructor(a: androidx.fragment.app.e0_2, l: androidx.lifecycle.r_2) {
        kind = 20
        // first starts as an empty plugin array and gains one entry for each supported capability,
        // so it may end with zero, one or two plugins.
        first = emptyArray<StylusPlugin>()
        var airMotion: AirMotionPlugin? = null
        // Any failure while getting the SDK is recorded and treated as no SDK, which skips all
        // plugin setup.
        val stylusFactory: StylusSdk? =
            try {
                StylusSdkHolder.instance
            } catch (e: Throwable) {
                Failures.capture(e)
                null
            }
        var airCommand: AirCommandPlugin? = null
        if (stylusFactory != null) {
            try {
                stylusFactory.initialize()
                val capabilities = stylusFactory.features
                // Capability index 0 enables the first plugin; a null, empty or false list leaves
                // it out.
                if (capabilities != null && capabilities.size > 0 && capabilities[0]) {
                    airCommand = AirCommandPlugin()
                    first = ArrayUtils.withElement(airCommand, first as Array<StylusPlugin>) as Array<StylusPlugin>
                }
            } catch (e: Throwable) {
                Failures.capture(e)
                // A failure here leaves second null, although the second capability is still
                // tried.
                airCommand = null
            }
        }
        second = airCommand
        if (stylusFactory != null) {
            try {
                stylusFactory.initialize()
                val capabilities = stylusFactory.features
                // Capability index 1 is checked separately, needing at least two entries.
                if (capabilities != null && 1 < capabilities.size && capabilities[1]) {
                    val plugin = AirMotionPlugin()
                    first = ArrayUtils.withElement(plugin, first as Array<StylusPlugin>) as Array<StylusPlugin>
                    airMotion = plugin
                }
            } catch (e: Throwable) {
                Failures.capture(e)
            }
        }
        third = airMotion

        // Bind the plugins to the lifecycle only when at least one is supported
        if (stylusFactory != null && (second != null || airMotion != null)) {
            l.a(`SPenManager$SPen$3`(stylusFactory, a, l, this))
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * second and third are the subkeys used by compute, second for a complete last block and third
     * for a padded one, each obtained by doubling the encryption of a zero block once and twice;
     * invalid key sizes are rejected before any cipher work.
     */
    constructor(key: ByteArray) {
        kind = 1
        KeySizes.validate(key.size)
        val secretKey = SecretKeySpec(key, AES)
        first = secretKey
        val cipher = CryptoEngines.CIPHER.getInstance(AES_ECB) as Cipher
        cipher.init(1, secretKey)
        // Subkeys derived from the encrypted zero block
        val doubledL = BlockOps.doubleBlock(cipher.doFinal(ByteArray(16)))
        second = doubledL
        third = BlockOps.doubleBlock(doubledL)
    }

    /**
     * Kind 18 stores paint settings with default primary and secondary values and flags 0; any
     * other value builds a focus target in first and the target chained with the focus modifier in
     * second.
     */
    constructor(isZoom: Int) {
        this.kind = isZoom
        when (isZoom) {
            18 -> {
                first = androidx.emoji2.text.t_2()
                val settings = PaintSettings()
                settings.primary = PaintDefaults.PRIMARY
                settings.secondary = PaintDefaults.SECONDARY
                settings.flags = 0
                second = settings
                third = ObjectPool(4)
            }
            else -> {
                val target: UiModifier = FocusTarget()
                first = target
                val inspector: Inspector = FocusModifiers.inspector
                ModifierRoot.INSTANCE.then(target)
                second = target.then(FocusModifiers.focusModifier)
            }
        }
    }

    /**
     * outer may be null.
     */
    constructor(classifier: ClassifierInfo, arguments: List<*>, outer: TaggedHolderRest?) {
        kind = 4
        first = classifier
        second = arguments
        third = outer
    }

    constructor(element: InteropElement, callback: SingleArgFunction, holder: ParamHolder) {
        kind = 17
        first = element
        second = callback
        third = holder
    }

    /**
     * Note the slot order: the key goes in first and the registry in second, as removeListener
     * expects.
     */
    constructor(registry: ProviderRegistry, key: String, provider: NoArgFunction) {
        kind = 5
        second = registry
        first = key
        third = provider
    }

    /**
     * Delegates with kind 21: first and second are the adapted source and destination spaces and
     * third the white-point scale, which is null unless the intent is 3 and exactly one space is
     * RGB.
     */
    constructor(
        j: ColorSpaceBase,
        c: ColorSpaceBase,
        i: Int,
    ) : this(adaptIfRgb(j), adaptIfRgb(c), whitePointScale(j, c, i), 21)

    constructor(holder: MultiHolder) {
        kind = 15
        kind = 15
        first = holder
        // Choreographer.getInstance returns the calling thread's instance, so this constructor
        // must run on a thread with a Looper.
        second = Choreographer.getInstance()
        third = IndexedCallback(3, this)
    }

    constructor(controller: ViewController) {
        kind = 13
        first = controller
        second = Bridge(this)
        third = InteropState()
    }

    companion object {
        private const val AES = "AES"

        private const val AES_ECB = "AES/ECB/NoPadding"

        /**
         * Only spaces with the RGB model are adapted; any other space passes through unchanged.
         */
        private fun adaptIfRgb(space: ColorSpaceBase): ColorSpaceBase =
            if (ColorModels.same(space.model, ColorModels.RGB_MODEL)) ColorSpaceAdapters.adapt(space) else space

        // Per-channel white point ratio, only when exactly one side is RGB and the intent is 3
        private fun whitePointScale(source: ColorSpaceBase, destination: ColorSpaceBase, intent: Int): FloatArray? {
            if (intent != 3) {
                return null
            }
            val sourceIsRgb = ColorModels.same(source.model, ColorModels.RGB_MODEL)
            val destinationIsRgb = ColorModels.same(destination.model, ColorModels.RGB_MODEL)
            // True only when exactly one side is RGB; with both or neither the method returns null
            // and no scaling happens.
            if ((!sourceIsRgb || !destinationIsRgb) && (sourceIsRgb || destinationIsRgb)) {
                // The white point comes from whichever side is RGB.
                val whitePoint = ((if (!sourceIsRgb) destination else source) as RgbSpace).whitePoint
                var destinationWhite = ColorSpaceAdapters.REFERENCE_WHITE
                // The RGB side uses its own white and the other side uses the reference white,
                // e.g. an RGB source white of (0.9, 1.0, 1.2) against a reference of (1.0, 1.0,
                // 1.0) gives the scale (0.9, 1.0, 1.2).
                val sourceWhite = if (sourceIsRgb) whitePoint.toXyzArray() else destinationWhite
                if (destinationIsRgb) {
                    destinationWhite = whitePoint.toXyzArray()
                }
                // The per-channel ratio is source white over destination white, which
                // transformColor applies to each XYZ channel.
                return floatArrayOf(
                    sourceWhite[0] / destinationWhite[0],
                    sourceWhite[1] / destinationWhite[1],
                    sourceWhite[2] / destinationWhite[2],
                )
            }
            return null
        }
    }
}
