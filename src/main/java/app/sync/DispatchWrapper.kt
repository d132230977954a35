/*
 * Routes many unrelated callbacks through one class, choosing behaviour from the integer `kind`
 * fixed at construction and acting on the untyped `target` object. Each method casts `target` to
 * the type it needs, so a method works only on an instance whose constructor stored a matching
 * object. The single-argument constructor gives kind 27 an empty vector of pointer nodes, kind 28
 * a main-looper handler, and every kind other than 19, 27 and 28 an ArrayList that the add*Op
 * methods fill with path operations. Other groups forward list changes to observers under a
 * nesting counter, build keyset keys and templates, hand crashes and sign-out reports to a crash
 * controller, and correct Reed-Solomon codewords in place over a GaloisField. The companion holds
 * reflection cache fields and key helpers.
 */
package app.sync

import accessibility.NodeInfo
import accessibility.ViewCommand
import adapters.CallableContinuation
import adapters.ImageSink
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.Typeface
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.platform.w_2
import androidx.recyclerview.widget.k0_2
import androidx.recyclerview.widget.t0_2
import androidx.viewpager2.widget.ViewPager2
import capture.DisplayInsets
import collections.ItemVector
import com.google.android.gms.internal.measurement.g4_2
import com.google.android.gms.internal.measurement.ResourceUtils
import com.google.android.gms.location.LocationResult
import com.google.crypto.tink.shaded.protobuf.h_2
import com.google.zxing.common.reedsolomon.ReedSolomonException
import com.quaranix.postit.app.StartupActivity
import com.quaranix.postit.common.ui.NoteCenteringRecyclerView
import com.quaranix.postit.feature.capture.CaptureFragment
import config.SettingsSource
import content.ContextHelper
import context.AppContext
import crash.CrashController
import crash.CrashTask
import crash.TaskAwait
import delegates.ReadOnlyDelegate
import delegation.DelegateAccess
import fonts.TypefaceCallback
import app.ecc.galois.GaloisField
import holders.TaggedHolder
import images.ImageListener
import images.ImageRequest
import images.ImageResult
import input.PointerNode
import insets.InsetsListener
import insets.WindowInsetsHolder
import java.lang.reflect.Method
import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Objects
import java.util.concurrent.locks.ReentrantLock
import json.JsonMapper
import keyproto.KeyTemplateProto
import keyproto.KeysetBuilder
import keyproto.KeysetKey
import keyproto.KeysetProto
import keyproto.PrefixType
import keys.KeyHolder
import layout.Coordinates
import lists.ListChangeDispatcher
import location.LocationNotifier
import locking.Lockable
import numbers.Rounding
import pathops.ConcatOp
import pathops.MatrixOp
import pathops.PathOp
import pathops.PivotOp
import pathops.RectOp
import pathops.ResetOp
import pathops.ScaleOp
import pathops.SkewOp
import pathops.TranslateOp
import reflect.PropertyRef
import registry.KeyRegistry
import remote.RemoteSettings
import shape.CornerExtent
import shape.CornerTransform
import shape.RelativeCornerExtent
import splash.SplashImplV31
import state.StateHolder
import styling.TypefaceApplier
import support.ControllerRef
import support.EditTextHelper
import support.PageScroller
import support.Polynomial
import support.SplashImplLegacy
import taskutil.TaskHelpers
import tasks.TaskContinuation
import tasks.TaskHandle
import threads.ThreadUtils
import tracking.LocationFlowSink
import transition.GhostOverlay
import util.EnumSupport

open class DispatchWrapper : TaskContinuation, GhostOverlay, InsetsListener, ReadOnlyDelegate, k0_2,
    CornerTransform, TypefaceCallback, Lockable, ViewCommand, KeyHolder, LocationNotifier, ImageListener {
    /**
     * Fixed at construction; onApplyWindowInsets and toString branch on it, and constructors use
     * it to pick what `target` starts as.
     */
    @JvmField
    val kind: Int

    /**
     * The one object every method acts on; its runtime type must match the cast in the method
     * called, or that cast fails at runtime.
     */
    @JvmField
    var target: Any? = null

    /**
     * Base constructor that every other constructor delegates to; it sets only kind and leaves
     * target null for the caller to fill.
     */
    constructor(kind: Int, z: Boolean) {
        this.kind = kind
    }

    constructor(kind: Int) : this(kind, false) {
        // Kind 19 wraps this instance in w_2, 27 gets an empty node vector, 28 a handler on the
        // main looper, and any other kind an ArrayList for path operations.
        when (kind) {
            19 -> target = w_2(this)
            27 -> {
                val vector = ItemVector()
                // Capacity 16 but size 0, so updateChildren, dispatchHitTest and cleanUpHits see
                // no nodes until some are added.
                vector.content = arrayOfNulls<PointerNode>(16)
                vector.size = 0
                target = vector
            }
            28 -> target = ThreadUtils.createHandler(Looper.getMainLooper())
            else -> target = ArrayList<Any?>()
        }
    }

    /**
     * Stores the given object as is, with no check that it fits the methods this kind will later
     * call.
     */
    constructor(kind: Int, target: Any?) : this(kind, false) {
        this.target = target
    }

    /**
     * Kind 16, holding the view's overlay.
     */
    constructor(view: View) : this(16, view.overlay)

    fun addScaleOp(sx: Float) {
        addOp(ScaleOp(sx))
    }

    /**
     * Requires the ArrayList target, so it works only for kinds given a list by the
     * single-argument constructor; operations keep call order, so addTranslateOp then addScaleOp
     * records the translate before the scale.
     */
    fun addOp(op: PathOp) {
        (target as ArrayList<Any?>).add(op)
    }

    constructor(moshi: JsonMapper) : this(14, moshi)

    constructor(activity: StartupActivity) : this(11, null) {
        // SDK 31 and above, and a preview build of SDK 30 (PREVIEW_SDK_INT above 0), get
        // SplashImplV31; every lower level gets SplashImplLegacy.
        this.target = if (Build.VERSION.SDK_INT >= 31) {
            SplashImplV31(activity)
        } else if (
            Build.VERSION.SDK_INT == 30 && Build.VERSION.PREVIEW_SDK_INT > 0
        ) {
            SplashImplV31(activity)
        } else {
            SplashImplLegacy(activity)
        }
    }

    /**
     * Kind 1, holding an EditTextHelper built around the given field.
     */
    constructor(text: EditText) : this(1, null) {
        target = EditTextHelper(text)
    }

    fun addTranslateOp(dx: Float, dy: Float) {
        addOp(TranslateOp(dx, dy))
    }

    fun addPivotOp(px: Float, py: Float) {
        addOp(PivotOp(px, py))
    }

    override fun onDiscard(p0: ImageRequest): ImageResult? {
        return null
    }

    /**
     * Kind 7 records display rotation and insets on the capture fragment, asks it to update its
     * layout and returns CONSUMED; every other kind treats target as the recycler view, stores the
     * insets on it and returns p1 itself rather than CONSUMED.
     */
    override fun onApplyWindowInsets(p0: View, p1: WindowInsetsHolder): WindowInsetsHolder {
        when (kind) {
            7 -> {
                val fragment = target as CaptureFragment
                val rotation = p0.display.rotation
                // Status bars, navigation bars, caption bar and display cutout
                val insets = p1.impl.getInsets(135)
                fragment.displayInsets = DisplayInsets(rotation, insets)
                fragment.updateLayoutForInsets()
                return WindowInsetsHolder.CONSUMED
            }

            else -> {
                val view = target as NoteCenteringRecyclerView
                val insets = p1.impl.getInsets(135)
                view.systemInsets = insets
                return p1
            }
        }
    }

    override fun onDetachedCallback() {
    }

    fun addSkewOp(sx: Float, sy: Float) {
        addOp(SkewOp(sx, sy))
    }

    override fun onCancel(p0: ImageRequest): Boolean {
        return false
    }

    fun addMatrixOp(
        scaleX: Float,
        skewX: Float,
        transX: Float,
        skewY: Float,
        scaleY: Float,
        transY: Float
    ) {
        addOp(MatrixOp(scaleX, skewX, transX, skewY, scaleY, transY))
    }

    /**
     * Builds one enabled key from the template: key data from KeyRegistry, a random nonzero id not
     * already used by any key in the KeysetBuilder target, and the template's prefix type. The key
     * is returned only; nothing here adds it to the builder.
     */
    @Throws(GeneralSecurityException::class)
    fun generateKey(keyTemplate: KeyTemplateProto): KeysetKey {
        synchronized(this) {
            val keyData = KeyRegistry.newKeyData(keyTemplate)
            // Redraws until containsKeyId finds no match; JVM monitors are reentrant, so entering
            // this monitor again here and in the synchronized containsKeyId does not block the
            // thread that already holds it.
            val keyId = synchronized(this) {
                var id = nextKeyId()
                while (containsKeyId(id)) {
                    id = nextKeyId()
                }
                id
            }
            val templatePrefixType = keyTemplate.getOutputPrefixType()
            // A template with UNKNOWN_PREFIX yields a TINK key; any other prefix type is kept,
            // e.g. RAW stays RAW.
            val outputPrefixType = if (templatePrefixType == PrefixType.UNKNOWN_PREFIX) {
                PrefixType.TINK
            } else {
                templatePrefixType
            }

            val keyBuilder = KeysetKey.newBuilder()
            // c() is called before each of the four setters, in the same pattern fromKeyParts
            // uses; a() produces the finished key.
            keyBuilder.c()
            KeysetKey.setKeyData(keyBuilder.p as KeysetKey, keyData)
            keyBuilder.c()
            KeysetKey.setKeyId(keyBuilder.p as KeysetKey, keyId)
            keyBuilder.c()
            KeysetKey.setStatusEnabled(keyBuilder.p as KeysetKey)
            keyBuilder.c()
            KeysetKey.setOutputPrefixType(keyBuilder.p as KeysetKey, outputPrefixType)

            return keyBuilder.a() as KeysetKey
        }
    }

    fun addRectOp(left: Float, top: Float, right: Float, bottom: Float) {
        addOp(RectOp(left, top, right, bottom))
    }

    /**
     * Removes the nodes that are no longer attached and refreshes the remaining ones.
     */
    fun updateChildren() {
        // i advances only when a node is kept, because removeAt shifts the next node into slot i.
        // Example: with [A detached, B attached], A is removed and detached, B moves to index 0
        // and is refreshed, i becomes 1 and the loop returns.
        var i = 0
        while (true) {
            val vector = target as ItemVector
            if (i >= vector.size) {
                return
            }
            val node = vector.content[i] as PointerNode
            if (!node.modifierNode.isAttached) {
                vector.removeAt(i)
                node.detach()
                continue
            }
            i++
            node.refresh()
        }
    }

    override fun resolveService(thisRef: Any?, property: PropertyRef): Any {
        // The result depends only on the AppContext target; a null NotificationManager becomes an
        // IllegalArgumentException naming the requested class.
        return ContextHelper.getSystemService(target as AppContext, NotificationManager::class.java)
            ?: throw IllegalArgumentException(
                "Could not get system service " + NotificationManager::class.java
            )
    }

    /**
     * Asks the PageScroller for page r + 1 of the ViewPager2 and always reports the action as
     * handled; p0 must be a ViewPager2.
     */
    override fun onNextPage(p0: View): Boolean {
        (target as PageScroller).scrollToPage((p0 as ViewPager2).r + 1)
        return true
    }

    /**
     * Checks a move from p0 to p1 on the main thread, then calls d on every observer in
     * dispatcher.b. Equal or negative positions throw before any observer is called or the counter
     * changes.
     */
    override fun c(p0: Int, p1: Int) {
        val dispatcher = target as ListChangeDispatcher
        ThreadUtils.assertMainThread()
        require(p0 >= 0) { "From position must be >= 0" }
        require(p1 >= 0) { "To position must be >= 0" }
        require(p0 != p1) { "To position cannot be the same as from position" }
        // Raised before the loop and lowered in finally, so the counter returns to its earlier
        // value even when an observer throws; check fails if lowering ever outnumbers raising.
        dispatcher.a_3++
        try {
            val it = (dispatcher.b as LinkedHashSet<*>).iterator()
            while (it.hasNext()) {
                (it.next() as t0_2).d(p0, p1)
            }
        } finally {
            val count = dispatcher.a_3 - 1
            dispatcher.a_3 = count
            check(count >= 0)
            // Only the outermost dispatch, when the count is back to 0, drains dispatcher.c. The
            // field is cleared before iterating, so entries added while draining go into a new
            // list instead of the one being walked.
            if (count == 0) {
                val pending = dispatcher.c as ArrayList<*>?
                if (pending != null) {
                    dispatcher.c = null
                    for (observer in pending) {
                        dispatcher.q(observer as t0_2)
                    }
                }
            }
        }
    }

    /**
     * Relative extents pass through unchanged; any other is resolved against the RectF bounds and
     * divided by their height, e.g. 20 on a rect 100 high gives RelativeCornerExtent(0.2).
     */
    override fun transform(p0: CornerExtent): CornerExtent {
        val bounds = target as RectF

        if (p0 is RelativeCornerExtent) return p0
        return RelativeCornerExtent((p0.resolve(bounds)) / (bounds.height()))

    }

    /**
     * Same nesting pattern as c, for p1 items at p0, calling c on each observer; a count of 0
     * returns before anything is called or counted.
     */
    override fun f(p0: Int, p1: Int) {
        val dispatcher = target as ListChangeDispatcher
        ThreadUtils.assertMainThread()
        require(p0 >= 0) { "Position must be >= 0" }
        require(p1 >= 0) { "Item count must be >= 0" }
        if (p1 == 0) return
        dispatcher.a_3++
        try {
            val it = (dispatcher.b as LinkedHashSet<*>).iterator()
            while (it.hasNext()) {
                (it.next() as t0_2).c(p0, p1)
            }
        } finally {
            val count = dispatcher.a_3 - 1
            dispatcher.a_3 = count
            check(count >= 0)
            if (count == 0) {
                val pending = dispatcher.c as ArrayList<*>?
                if (pending != null) {
                    dispatcher.c = null
                    for (observer in pending) {
                        dispatcher.q(observer as t0_2)
                    }
                }
            }
        }
    }

    /**
     * p0 may be null and is passed on unchanged; refresh(false) runs only when applyTypeface
     * returns true.
     */
    override fun onFontLoaded(p0: Typeface?) {
        val fontManager = target as TypefaceApplier

        if (fontManager.applyTypeface(p0)) {
            fontManager.refresh(false)
        }

    }

    /**
     * Takes the last entry of the location list in locationResult.o, and does nothing when the
     * list is empty; p0 is a second DispatchWrapper whose target must be the LocationFlowSink
     * receiving the location.
     */
    override fun onLocationResult(p0: DispatchWrapper) {
        val locationResult = target as LocationResult

        val locations = locationResult.o
        val size = locations.size
        val location = if (size == 0) null else locations[size - 1] as Location
        if (location != null) {
            (p0.target as LocationFlowSink).channel.offer(location)
        }
    }

    /**
     * Same nesting pattern as c, for p1 items at p0, calling e on each observer; a count of 0
     * returns early.
     */
    override fun i(p0: Int, p1: Int) {
        val dispatcher = target as ListChangeDispatcher
        ThreadUtils.assertMainThread()
        require(p0 >= 0) { "Position must be >= 0" }
        require(p1 >= 0) { "Item count must be >= 0" }
        if (p1 == 0) return
        dispatcher.a_3++
        try {
            val it = (dispatcher.b as LinkedHashSet<*>).iterator()
            while (it.hasNext()) {
                (it.next() as t0_2).e(p0, p1)
            }
        } finally {
            val count = dispatcher.a_3 - 1
            dispatcher.a_3 = count
            check(count >= 0)
            if (count == 0) {
                val pending = dispatcher.c as ArrayList<*>?
                if (pending != null) {
                    dispatcher.c = null
                    for (observer in pending) {
                        dispatcher.q(observer as t0_2)
                    }
                }
            }
        }
    }

    override fun onChildDetached(p0: ViewGroup, p1: View) {
    }

    /**
     * Null settings return a completed null-result task without touching the controller; otherwise
     * reports are prepared, sent on the common worker, and unsentReportsHandled is completed
     * before the same kind of completed task is returned.
     */
    override fun onSignOut(p0: Any?): TaskHandle {
        val settings = p0 as RemoteSettings?
        val ref = target as ControllerRef
        if (settings == null) {
            return TaskHelpers.forResult(null)
        }
        val controller = ref.controller as CrashController
        CrashController.prepareReports(controller)
        controller.reportManager.sendReports(null, controller.workers.common)
        controller.unsentReportsHandled.trySetResult(null)
        return TaskHelpers.forResult(null)
    }

    /**
     * Acts on the ReentrantLock target; each lock by a thread needs a matching unlock by that same
     * thread, since ReentrantLock counts holds per owner.
     */
    override fun lock() {
        (target as ReentrantLock).lock()
    }

    /**
     * Same nesting pattern as c, for p1 items at p0 with payload p2 passed to b on each observer;
     * a count of 0 returns early.
     */
    override fun m(p0: Int, p1: Int, p2: Any?) {
        val dispatcher = target as ListChangeDispatcher
        ThreadUtils.assertMainThread()
        require(p0 >= 0) { "Position must be >= 0" }
        require(p1 >= 0) { "Item count must be >= 0" }
        if (p1 == 0) return
        dispatcher.a_3++
        try {
            val it = (dispatcher.b as LinkedHashSet<*>).iterator()
            while (it.hasNext()) {
                (it.next() as t0_2).b(p0, p1, p2)
            }
        } finally {
            val count = dispatcher.a_3 - 1
            dispatcher.a_3 = count
            check(count >= 0)
            if (count == 0) {
                val pending = dispatcher.c as ArrayList<*>?
                if (pending != null) {
                    dispatcher.c = null
                    for (observer in pending) {
                        dispatcher.q(observer as t0_2)
                    }
                }
            }
        }
    }

    fun addResetOp() = addOp(ResetOp.INSTANCE)

    /**
     * Calls buildCache on every node and returns true if any call did. The call sits left of ||,
     * so an earlier true does not skip later nodes' caches. An empty vector returns false at once.
     */
    fun dispatchHitTest(
        pointerPosition: LinkedHashMap<Any?, Any?>,
        parentCoordinates: Coordinates,
        internalEvent: g4_2,
        isMouseEvent: Boolean
    ): Boolean {
        val vector = target as ItemVector
        var hitTest = false
        val n = vector.size
        if (n <= 0) return false
        val nodes = vector.content
        var i = 0
        do {
            hitTest = if ((nodes[i] as PointerNode).buildCache(
                    pointerPosition,
                    parentCoordinates,
                    internalEvent,
                    isMouseEvent
                ) || hitTest
            )
                true else false
            i++
        } while (i < n)
        return hitTest
    }

    /**
     * Walks from the end, so removeAt never shifts a node that is still to be checked; nodes whose
     * pointerIds set is empty are dropped.
     */
    fun cleanUpHits(internalEvent: g4_2) {
        val vector = target as ItemVector
        for (i in vector.size - 1 downTo 0) {
            if ((vector.content[i] as PointerNode).pointerIds.isEmpty()) {
                vector.removeAt(i)
            }
        }
    }

    override fun setVisibility(p0: Int) {
        (target as View).setVisibility(p0)
    }

    /**
     * These three return fixed values, null or false, whatever the arguments.
     */
    fun getPlaceholderSpec(i: Int): NodeInfo? = null

    fun findFocus(i: Int): NodeInfo? = null

    fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    /**
     * Hands the request, bitmap and map to the ImageSink together with the count
     * ResourceUtils.byteCount gives for the bitmap.
     */
    override fun onImageLoaded(
        p0: ImageRequest, p1: Bitmap, p2: Map<Any?, Any?>?
    ) {
        (target as ImageSink).deliver(p0, p1, p2, ResourceUtils.byteCount(p1))
    }

    /**
     * Builds the keyset with a() on the KeysetBuilder target and rejects one with no keys by
     * throwing GeneralSecurityException; a nonempty keyset is wrapped in a TaggedHolder with tag
     * 18.
     */
    @Synchronized
    fun getKeysetHandle(): TaggedHolder {
        val keyset =
            (target as KeysetBuilder).a() as KeysetProto
        if (keyset.getKeyCount() <= 0) {
            throw GeneralSecurityException("empty keyset")
        }
        return TaggedHolder(18, keyset)
    }

    override fun onLayoutStart(scrollY: Int) {}

    /**
     * Linear scan of the keys read through the builder's p, without building; generateKey relies
     * on it to reject colliding ids.
     */
    @Synchronized
    fun containsKeyId(keyId: Int): Boolean {
        val it =
            Collections.unmodifiableList((((target as KeysetBuilder).p as KeysetProto).getKeyList())).iterator()
        while (it.hasNext()) {
            if ((it.next() as KeysetKey).getKeyId() == keyId) {
                return true
            }
        }
        return false
    }

    fun addConcatOp(
        scaleX: Float, skewX: Float, transX: Float,
        skewY: Float, scaleY: Float, transY: Float
    ) {
        addOp(ConcatOp(scaleX, skewX, transX, skewY, scaleY, transY))
    }

    /**
     * Under the controller's monitor, queues a CrashTask stamped with the current time onto the
     * common worker, then waits for it even on the main thread; any exception from waiting is
     * swallowed, so the handler always returns normally.
     */
    fun onUncaughtException(
        p1: SettingsSource,
        p2: Thread,
        p3: Throwable,
    ) {
        val controller = target as CrashController

        synchronized(controller) {
            Objects.toString(p3)
            p2.getName()
            Log.isLoggable("FirebaseCrashlytics", 3)
            TaskHelpers.logDebug()

            val currentTimeMillis = System.currentTimeMillis()
            val worker = controller.workers.common
            val crashTask = CrashTask(
                controller,
                currentTimeMillis,
                p3,
                p2,
                p1
            )
            // tail is read and replaced under worker.lock, so each new task continues from the
            // previous tail and concurrent callers form a single chain.
            val task: TaskHandle = synchronized(worker.lock) {
                val next = worker.tail.continueWithTask(worker.executor, CallableContinuation(6, crashTask))
                worker.tail = next
                next
            }

            try {
                TaskAwait.awaitEvenIfOnMainThread(task)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Reed-Solomon decoding of received, highest-degree coefficient first, with twoS check symbols
     * over the GaloisField target. It computes syndromes and returns if all are zero; otherwise it
     * finds the error locator and evaluator by the extended Euclidean algorithm, finds roots by
     * trying field elements, gets magnitudes with Forney's formula and XORs them into received in
     * place. Every ReedSolomonException is thrown before received is written.
     */
    @Throws(ReedSolomonException::class)
    fun decodeErrors(received: IntArray, twoS: Int) {
        var coefficients = received
        val field = target as GaloisField
        if (received.isEmpty()) {
            throw IllegalArgumentException()
        }

        val length = received.size

        // Leading zeros do not change the polynomial, e.g. [0, 0, 5, 7] becomes [5, 7], and an
        // all-zero array becomes [0]; received itself is not changed.
        if (length > 1 && received[0] == 0) {
            // Drop the leading zero coefficients
            var firstNonZero = 1
            while (firstNonZero < length && received[firstNonZero] == 0) {
                firstNonZero++
            }

            if (firstNonZero == length) {
                coefficients = intArrayOf(0)
            } else {
                val remaining = length - firstNonZero
                coefficients = IntArray(remaining)
                System.arraycopy(received, firstNonZero, coefficients, 0, remaining)
            }
        }

        // Evaluate the received polynomial at successive powers of the generator
        val syndromeCoefficients = IntArray(twoS)
        var syndromeIsZero = true
        for (i in 0 until twoS) {
            // Syndrome i is the polynomial's value at the field element expTable[generatorBase +
            // i]: at 0 it is the constant (last) term, at 1 the XOR of all coefficients, otherwise
            // Horner's rule.
            val evaluationPoint = field.expTable[field.generatorBase + i]
            var value: Int
            if (evaluationPoint == 0) {
                value = coefficients[coefficients.size - 1]
            } else if (evaluationPoint == 1) {
                value = 0
                for (coefficient in coefficients) {
                    value = value xor coefficient
                }
            } else {
                value = coefficients[0]
                for (j in 1 until coefficients.size) {
                    value = field.multiply(evaluationPoint, value) xor coefficients[j]
                }
            }
            // Stored in reverse so index 0 holds the highest-degree term; e.g. with twoS = 4 the
            // first syndrome lands at index 3.
            syndromeCoefficients[twoS - 1 - i] = value
            if (value != 0) {
                syndromeIsZero = false
            }
        }

        if (syndromeIsZero) {
            // The received data lies in the code (i.e. is a valid codeword)
            return
        }

        val syndrome = Polynomial(field, syndromeCoefficients)
        val zero = field.zero
        if (twoS < 0) {
            throw IllegalArgumentException()
        }
        // x^twoS as a leading 1 followed by twoS zeros; after the swap below r is the one of lower
        // degree.
        val monomialCoefficients = IntArray(twoS + 1)
        monomialCoefficients[0] = 1
        var r = Polynomial(field, monomialCoefficients)
        var rLast = syndrome
        if (r.degree() >= rLast.degree()) {
            val swap = r
            r = rLast
            rLast = swap
        }

        var t = field.one
        var tLast = zero
        // Extended Euclidean algorithm, run until deg(r) < twoS / 2
        while (2 * r.degree() >= twoS) {
            if (r.isZero()) {
                throw ReedSolomonException("r_{i-1} was zero")
            }
            // Long division of rLast by r: each pass cancels rLast's leading term by subtracting r
            // times scale times x^degreeDiff and adds that monomial to quotient.
            val dltInverse = field.inverse(r.coefficient(r.degree()))
            var quotient = zero
            while (rLast.degree() >= r.degree() && !rLast.isZero()) {
                val degreeDiff = rLast.degree() - r.degree()
                val scale = field.multiply(rLast.coefficient(rLast.degree()), dltInverse)
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                val monomial: Polynomial
                if (scale == 0) {
                    monomial = zero
                } else {
                    val monomialTerms = IntArray(degreeDiff + 1)
                    monomialTerms[0] = scale
                    monomial = Polynomial(field, monomialTerms)
                }
                quotient = quotient.addOrSubtract(monomial)

                val rCoefficients = r.coefficients as IntArray
                val rField = r.field as GaloisField
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                val shifted: Polynomial
                if (scale == 0) {
                    shifted = rField.zero
                } else {
                    val size = rCoefficients.size
                    // Multiplying by x^degreeDiff is done by leaving degreeDiff trailing zeros
                    // after the scaled coefficients.
                    val product = IntArray(degreeDiff + size)
                    for (k in 0 until size) {
                        product[k] = rField.multiply(rCoefficients[k], scale)
                    }
                    shifted = Polynomial(rField, product)
                }
                rLast = rLast.addOrSubtract(shifted)
            }

            val quotientField = quotient.field as GaloisField
            if (quotientField != t.field as GaloisField) {
                throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
            }
            val product: Polynomial
            // Schoolbook multiplication of quotient and t; addition in this field is XOR, so each
            // cross term is XORed into slot k + j.
            if (!quotient.isZero() && !t.isZero()) {
                val quotientCoefficients = quotient.coefficients as IntArray
                val quotientSize = quotientCoefficients.size
                val tCoefficients = t.coefficients as IntArray
                val tSize = tCoefficients.size
                val productCoefficients = IntArray(quotientSize + tSize - 1)
                for (k in 0 until quotientSize) {
                    val quotientTerm = quotientCoefficients[k]
                    for (j in 0 until tSize) {
                        productCoefficients[k + j] =
                            productCoefficients[k + j] xor quotientField.multiply(quotientTerm, tCoefficients[j])
                    }
                }
                product = Polynomial(quotientField, productCoefficients)
            } else {
                product = quotientField.zero
            }
            // New t is quotient times t plus tLast; subtraction and addition are the same XOR
            // here. The check below requires the division to have lowered rLast's degree.
            val newT = product.addOrSubtract(tLast)
            if (rLast.degree() >= r.degree()) {
                throw IllegalStateException("Division algorithm failed to reduce polynomial?")
            }
            val remainder = rLast
            rLast = r
            r = remainder
            tLast = t
            t = newT
        }

        // Dividing by t(0) makes the locator's constant term 1; a zero constant term cannot be
        // divided out, so decoding fails.
        val sigmaTildeAtZero = t.coefficient(0)
        if (sigmaTildeAtZero == 0) {
            throw ReedSolomonException("sigmaTilde(0) was zero")
        }
        val inverse = field.inverse(sigmaTildeAtZero)
        val errorLocator = t.multiply(inverse)
        val errorEvaluator = r.multiply(inverse)

        // Find the roots of the error locator polynomial
        val numErrors = errorLocator.degree()
        val errorLocations: IntArray
        // A degree-1 locator gives its single location directly from coefficient 1; for higher
        // degrees each nonzero element below field.size is tried and the inverse of each root
        // stored, and fewer roots than the degree throws.
        if (numErrors == 1) {
            errorLocations = intArrayOf(errorLocator.coefficient(1))
        } else {
            errorLocations = IntArray(numErrors)
            var found = 0
            var candidate = 1
            while (candidate < field.size && found < numErrors) {
                if (errorLocator.evaluateAt(candidate) == 0) {
                    errorLocations[found] = field.inverse(candidate)
                    found++
                }
                candidate++
            }
            if (found != numErrors) {
                throw ReedSolomonException("Error locator degree does not match number of roots")
            }
        }

        // Forney's formula for the error magnitudes
        val s = errorLocations.size
        val errorMagnitudes = IntArray(s)
        for (i in 0 until s) {
            val xiInverse = field.inverse(errorLocations[i])
            var denominator = 1
            for (j in 0 until s) {
                if (i != j) {
                    val term = field.multiply(errorLocations[j], xiInverse)
                    // Flipping bit 0 computes 1 + term in this field, e.g. 6 becomes 7 and 7
                    // becomes 6; the denominator is the product of these over every other
                    // location.
                    denominator = field.multiply(
                        denominator,
                        if ((term and 1) == 0) term or 1 else term and 1.inv()
                    )
                }
            }
            val magnitude = field.multiply(errorEvaluator.evaluateAt(xiInverse), field.inverse(denominator))
            errorMagnitudes[i] = magnitude
            // When generatorBase is not 0, each magnitude is also multiplied by the inverse of its
            // location.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(magnitude, xiInverse)
            }
        }

        for (i in errorLocations.indices) {
            val lastIndex = received.size - 1
            val location = errorLocations[i]
            if (location == 0) {
                throw IllegalArgumentException()
            }
            // The location's logarithm counts positions from the end of received; e.g. a location
            // whose log is 2 in a 10-symbol array corrects index 7, and a log past the start
            // throws.
            val position = lastIndex - field.logTable[location]
            if (position < 0) {
                throw ReedSolomonException("Bad error location")
            }
            received[position] = received[position] xor errorMagnitudes[i]
        }
    }

    override fun unlock() {
        (target as ReentrantLock).unlock()
    }

    /**
     * Kind 25 prints the StateHolder followed by the key set of its entries map; every other kind
     * uses the inherited text.
     */
    override fun toString(): String {
        return when (kind) {
            25 -> {
                val moshi = target as StateHolder

                "$moshi: ${
                    (DelegateAccess.getValue(
                        moshi.entriesDelegate,
                        StateHolder.PROPERTIES[0]
                    ) as Map<*, *>).keys
                }"
            }

            else -> super.toString()
        }
    }

    companion object {
        /**
         * Holders for a reflected class and two methods, each beside a Boolean flag; the flag lets
         * a null value be told apart from one not yet looked up.
         */
        @JvmField
        var ghostViewClass: Class<*>? = null

        @JvmField
        var ghostViewClassFetched = false

        @JvmField
        var addGhostMethod: Method? = null

        @JvmField
        var addGhostMethodFetched = false

        @JvmField
        var removeGhostMethod: Method? = null

        @JvmField
        var removeGhostMethodFetched = false

        const val KIND_DEFAULT = 0

        /**
         * Scales [px] by 160 / 76.2 and rounds the result.
         */
        @JvmStatic
        fun pxToDp(px: Float): Int {
            // For example 38.1 scales to 80 and 76.2 to 160.
            return Rounding.roundToInt(px * 160 / 76.2)
        }

        @JvmStatic
        fun nextKeyId(): Int {
            // Four random bytes form one int with the top byte masked by 0x7F, so the sign bit is
            // always clear; zero is redrawn, giving a value from 1 to Int.MAX_VALUE. Bytes FF 00
            // 00 01 give 0x7F000001.
            val random = SecureRandom()
            val buffer = ByteArray(4)
            var outint: Int
            do {
                random.nextBytes(buffer)
                outint = (
                        ((buffer[0].toInt() and 0x7F) shl 24)
                                or ((buffer[1].toInt() and 0xFF) shl 16
                                ) or ((buffer[2].toInt() and 0xFF) shl 8
                                ) or (buffer[3].toInt() and 0xFF))
            } while (outint == 0)

            return outint
        }

        /**
         * Builds a template from the type URL, the key material bytes passed through h_2.f, and a
         * prefix type chosen by the ordinal of keyMaterialTypeNumber, then wraps it as kind 12.
         */
        @JvmStatic
        fun fromKeyParts(
            typeUrl: String,
            keyMaterial: ByteArray,
            keyMaterialTypeNumber: Int
        ): DispatchWrapper {
            val protoLiteConfig = KeyTemplateProto.newBuilder()

            protoLiteConfig.c()
            KeyTemplateProto.setTypeUrl(
                protoLiteConfig.p as KeyTemplateProto,
                typeUrl
            )

            val protoKeyBytes =
                h_2.f(keyMaterial, 0, keyMaterial.size)

            protoLiteConfig.c()
            KeyTemplateProto.setValue(
                protoLiteConfig.p as KeyTemplateProto,
                protoKeyBytes
            )

            val typeCase =
                EnumSupport.ordinalOf(keyMaterialTypeNumber)
            // Ordinals 0 to 3 map to TINK, LEGACY, RAW and CRUNCHY; any other ordinal throws
            // IllegalArgumentException before the prefix type is set.
            val ert = when (typeCase) {
                0 -> PrefixType.TINK
                1 -> PrefixType.LEGACY
                2 -> PrefixType.RAW
                3 -> PrefixType.CRUNCHY
                else -> throw IllegalArgumentException("Unknown output prefix type")
            }

            protoLiteConfig.c()
            KeyTemplateProto.setOutputPrefixType(
                protoLiteConfig.p as KeyTemplateProto,
                ert
            )

            return DispatchWrapper(12, protoLiteConfig.a() as KeyTemplateProto)
        }
    }
}
