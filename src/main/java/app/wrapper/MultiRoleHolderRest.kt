// The kinds of MultiRoleHolder but 20 (a note's empty draw layer, in MultiRoleHolder.kt): measurement, Crashlytics,
// appcompat, Firebase and Compose internals and lambda bodies of callers that are out (a merged bag).
package app.wrapper

import android.app.Activity
import android.app.ActivityManager
import android.graphics.Canvas
import android.os.BadParcelableException
import android.os.Bundle
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.r0_2
import androidx.profileinstaller.ProfileInstallReceiver
import app.crash.handling.h_2
import com.google.android.gms.internal.measurement.h1_2
import com.google.android.gms.internal.measurement.k1_2
import com.google.android.gms.internal.measurement.x0_2
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import ed.p1
import g3.q1_2
import g3.r_2
import g3.v_2
import j.d0_2
import j.j_2
import j.l_2
import j.w_2
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import app.measurement.b2_2
import app.measurement.k4_2
import app.measurement.o1_2
import app.measurement.o4_2
import app.measurement.s2_2
import app.measurement.u3_2
import app.measurement.y0_2
import app.measurement.y1_2
import app.geo.SizeClass
import o1.t_2
import ob.g
import org.json.JSONObject
import app.sync2.d1_2
import app.sync2.e1_2
import app.sync2.l0_2
import app.sync2.w0_2
import app.core.i_2
import app.renderer.q_2
import s.b0_2
import s2.o_2
import xp.g1_2
import xp.r1_2
import yc.f_2

/**
 * Shared implementation of several callbacks; [kind] selects the behaviour and [target] holds its state.
 */
open class MultiRoleHolderRest :
    w_2,
    j_2,
    f_2,
    ra.f_2<Void?, Any?>,
    o4_2,
    y0_2,
    v_2,
    p4.c_2,
    qi.b_2,
    ra.e_2<Any?>,
    ra.d_2,
    ra.b_2 {
    /**
     * Chosen once at construction; F and s branch on it, and the other methods read target as
     * whatever type they need.
     */
    @JvmField
    val kind: Int

    /**
     * Untyped on purpose: each method casts it to its own type, so a call that does not match the
     * target's type fails with a ClassCastException. It is a var, so a holder built with no target
     * can get one later.
     */
    @JvmField
    var target: Any?

    constructor(kind: Int, target: Any?) {
        // Stores the pair as given; the caller must match kind to a target of the type that the
        // called methods cast to.
        this.kind = kind
        this.target = target
    }

    /**
     * Builds kind 28 with a calculator target whose a field gets b0_2.a and whose b field gets a
     * density-scaled deceleration.
     */
    constructor(density: g2.b_2) {
        kind = 28
        val friction = b0_2.a
        val calculator = com.google.android.material.transition.l_2()
        calculator.a = friction
        // For example, a density of 2 gives b = 2 × 386.0878 × 160 × 0.84 ≈ 103,780.4.
        val densityValue = density.i()
        // Deceleration scaled by the screen density
        calculator.b = densityValue * 386.0878f * 160.0f * 0.84f
        target = calculator
    }

    /**
     * Kind 0: target is the settings JSON file inside the directory held by fileStore.r, which
     * readCachedSettings later opens.
     */
    constructor(fileStore: hd.c_2) {
        kind = 0
        target = File(fileStore.r as File?, "com.crashlytics.settings.json")
    }

    /**
     * Only kinds 23, 24, 25 and 29 get a fresh target here; any other kind starts with a null
     * target. Kind 25's latch has a count of 1, so the first call to E, Q or p releases anyone
     * waiting on it.
     */
    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            23 -> g1_2.c(e1_2.b)
            24 -> q_2(2)
            25 -> CountDownLatch(1)
            29 -> j0.d_2(4)
            else -> null
        }
    }

    companion object {
        @JvmStatic
        fun fromStatusCode(code: String?): MultiRoleHolder {
            return MultiRoleHolder(
                10,
                when {
                    TextUtils.isEmpty(code) -> y1_2.UNINITIALIZED
                    code!!.length > 1 -> y1_2.UNINITIALIZED
                    else -> b2_2.e(code[0])
                }
            )
        }
    }

    private fun onMenuUpdated(menu: l_2) {
    }

    /**
     * Registers each listener at most once. The pair list is searched and extended under its own
     * lock, so two threads cannot both add the same listener.
     */
    fun registerEventListener(listener: tc.b_2) {
        val sdk = target as k1_2
        val listeners = sdk.c
        val wrapper = synchronized(listeners) {
            val count = listeners.size
            var i = 0
            while (i < count) {
                val eventListener = (listeners[i] as Pair<*, *>).first
                if (listener == eventListener) {
                    // A listener that is already present ends the whole call, with no second
                    // wrapper and no remote registration.
                    return
                }
                i++
            }
            val created = h1_2(listener)
            listeners.add(Pair(listener, created))
            created
        }
        // A direct registration returns at once; any of the caught exceptions falls through to the
        // queued path below, so the wrapper is still registered later.
        if (sdk.f != null) {
            try {
                sdk.f.registerOnMeasurementEventListener(wrapper)
                return
            } catch (e: RemoteException) {
            } catch (e: BadParcelableException) {
            } catch (e: IllegalArgumentException) {
            } catch (e: IllegalStateException) {
            } catch (e: NetworkOnMainThreadException) {
            } catch (e: NullPointerException) {
            } catch (e: SecurityException) {
            } catch (e: UnsupportedOperationException) {
            }
        }
        // Queue the registration when the service is missing or the call failed
        sdk.c(x0_2(sdk, wrapper, 3))
    }

    /**
     * Drops only the first weak reference that points to this activity, then detaches the
     * aggregator's frame-metrics listener from the activity's window.
     */
    fun removeActivity(activity: Activity) {
        val aggregator = target as j0.d_2
        @Suppress("UNCHECKED_CAST")
        val activities = aggregator.q as ArrayList<Any?>
        val iterator = activities.iterator()
        while (iterator.hasNext()) {
            val reference = iterator.next() as WeakReference<*>
            if (reference.get() === activity) {
                activities.remove(reference)
                break
            }
        }
        activity.window.removeOnFrameMetricsAvailableListener(aggregator.r as o_2)
    }

    /**
     * Merge rules: a w0_2 or e1_2.b state is replaced by newState. An r3.c_2 state keeps whichever
     * has the larger a, so current a=3 with new a=5 gives new, and new a=2 keeps current. An l0_2
     * state never changes.
     */
    fun updateState(newState: d1_2) {
        val stateFlow = target as r1_2
        // Retry until the compare-and-set on the flow succeeds
        while (true) {
            val current = stateFlow.value
            val currentState = current as d1_2?
            val next: d1_2? = if (currentState is w0_2 || currentState == e1_2.b)
                newState
            else when (currentState) {
                is r3.c_2 ->
                    if (newState.a > currentState.a) newState else currentState

                is l0_2 -> currentState

                else -> throw NoWhenBranchMatchedException()
            }
            // Null values are swapped for the flow's null sentinel, so the compare-and-set
            // compares the stored form. A false result means another writer got in first, and the
            // loop recomputes from the fresh value.
            val nullSymbol = yp.b_2.b
            val expected: Any = current ?: nullSymbol
            val update: Any = next ?: nullSymbol
            if (stateFlow.j(expected, update)) return
        }
    }

    /**
     * When the stored session check Z0 passes for now, it marks the flag z as pending. A session
     * starts at once only if the process importance is 100, Android's foreground level.
     */
    fun checkSessionTimeout() {
        val tracker = target as u3_2
        tracker.P0()
        val measurement = tracker.o as o1_2
        val prefs = measurement.s
        o1_2.f(prefs)
        if (prefs.Z0(System.currentTimeMillis())) {
            val currentPrefs = measurement.s
            o1_2.f(currentPrefs)
            currentPrefs.z.d(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            if (runningAppProcessInfo.importance == 100) {
                val log = measurement.t
                o1_2.h(log)
                log.B.a("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    override fun E() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Always returns the insets unchanged, so it never consumes them for other views.
     */
    override fun F(view: View, insets: q1_2): q1_2 {
        when (kind) {
            15 -> {
                val insetsHolder = target as g
                insetsHolder.g = insets.a()
                insetsHolder.h = insets.b()
                insetsHolder.i = insets.c()
                insetsHolder.f()
            }

            17 -> {
                val fragment = target as NoteEditorFragment
                // Read before the update so the transition below can run only when the end offset
                // really changed.
                val previousGuideEnd = (fragment.binding.keyboardGuideline.layoutParams as o2.c_2).b
                val impl = insets.a
                // Bottom of inset type 8 minus type 7. With a margin of 16 and an overlap of 300,
                // the guide end is 316; an overlap of -40 gives -24, which is clamped to 0.
                val imeOverlap = impl.f(8).d - impl.f(7).d
                val guideEnd = view.resources.getDimensionPixelSize(R.dimen.noteEditor_keyboardGuideline_verticalMargin) +
                        imeOverlap
                val guideline: View = view as Guideline
                val params = guideline.layoutParams as o2.c_2
                params.b = if (guideEnd >= 0) guideEnd else 0
                guideline.layoutParams = params
                // Animate only when the guideline really moved
                if (!fragment.skipKeyboardTransition && fragment.view != null &&
                    (guideline.layoutParams as o2.c_2).b != previousGuideEnd && !fragment.isTransitionRunning()
                ) {
                    c5.l0_2.b(fragment.binding.container)
                    c5.l0_2.a(fragment.binding.container, fragment.createKeyboardTransition())
                }
            }

            else -> {
                val impl = insets.a
                val layout = target as CoordinatorLayout
                // Work happens only when the insets differ from the stored ones, so repeated
                // dispatches of equal insets cause no relayout.
                if (!Objects.equals(layout.B, insets)) {
                    layout.B = insets
                    val hasTopInset = insets.d() > 0
                    layout.C = hasTopInset
                    // The layout draws only when it has a top inset or a background of its own.
                    layout.setWillNotDraw(!hasTopInset && layout.background == null)
                    if (!impl.n()) {
                        val childCount = layout.childCount
                        var i = 0
                        while (i < childCount) {
                            val childAt = layout.getChildAt(i)
                            if (childAt.fitsSystemWindows && (childAt.layoutParams as q2.e_2).a != null && impl.n()) {
                                break
                            }
                            i++
                        }
                    }
                    layout.requestLayout()
                }
            }
        }
        return insets
    }

    /**
     * P0 and T0 run before prefs are read. The time is always stored in prefs.D, but a session
     * starts only when z is set, either just now after a passed check or left set by an earlier
     * checkSessionTimeout.
     */
    fun resumeSession(timeMillis: Long) {
        val tracker = target as u3_2
        tracker.P0()
        tracker.T0()
        val measurement = tracker.o as o1_2
        val prefs = measurement.s
        o1_2.f(prefs)
        if (prefs.Z0(timeMillis)) {
            o1_2.f(prefs)
            prefs.z.d(true)
            measurement.m().U0()
        }
        o1_2.f(prefs)
        prefs.D.b(timeMillis)
        if (prefs.z.c()) {
            startSession(timeMillis)
        }
    }

    /**
     * Does nothing unless measurement.a() is true. The order matters: it sets the _sid property,
     * stores the id in prefs.E and clears z, so resumeSession will not start a second session for
     * the same flag.
     */
    fun startSession(timeMillis: Long) {
        val tracker = target as u3_2
        tracker.P0()
        val measurement = tracker.o as o1_2
        if (measurement.a()) {
            val prefs = measurement.s
            o1_2.f(prefs)
            prefs.D.b(timeMillis)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val log = measurement.t
            o1_2.h(log)
            log.B.b("Session started, time", elapsedRealtime)
            // Whole seconds of the given time, e.g. 12,345,678 ms gives session id 12,345. The
            // elapsedRealtime value above is only logged.
            val sessionId = timeMillis / 1000L
            val analytics = measurement.A
            o1_2.g(analytics)
            analytics.a1(timeMillis, sessionId, "auto", "_sid")
            o1_2.f(prefs)
            prefs.E.b(sessionId)
            prefs.z.d(false)
            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            o1_2.g(analytics)
            analytics.X0(timeMillis, bundle, "auto", "_s")
            val referrer = prefs.J.q()
            if (!TextUtils.isEmpty(referrer)) {
                val referrerBundle = Bundle()
                referrerBundle.putString("_ffr", referrer)
                o1_2.g(analytics)
                // Logged only when a non-empty referrer is stored, as a separate _ssr event after
                // _s.
                analytics.X0(timeMillis, referrerBundle, "auto", "_ssr")
            }
        }
    }

    /**
     * Like E and p, this only counts the latch down, so a failure releases a waiter just as a
     * success does.
     */
    override fun Q(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Only client calls with an empty origin are accepted. The event name is ignored, and params
     * are always logged as an _err event under origin auto.
     */
    override fun a(origin: String?, name: String?, params: Bundle?) {
        val analytics = target as s2_2
        if (!TextUtils.isEmpty(origin)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        analytics.U0("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    override fun b(
        name: String?,
        status: Int,
        error: Throwable?,
        response: ByteArray?,
        headers: MutableMap<String, MutableList<String>>?
    ) {
        (target as k4_2).w(name, status, error, response, headers)
    }

    /**
     * A d0_2 menu first gets k().c(false) on its z field; the close is then passed on to the
     * presenter's callback, if there is one.
     */
    override fun c(menu: l_2?, allMenusAreClosing: Boolean) {
        when (menu) {
            is d0_2 ->
                menu.z.k().c(false)
        }
        val callback = (target as k.g).s
        if (callback != null) {
            callback.c(menu, allMenusAreClosing)
        }
    }

    override fun d(): File? = (target as ld.c_2).d

    override fun e(): File? = (target as ld.c_2).f

    /**
     * Returns this for every index.
     */
    override fun f(index: Int): qi.b_2 = this

    override fun g(): File? = (target as ld.c_2).e

    /**
     * Null when the a field of the target is null; o reads the same a field without that check.
     */
    override fun h(): p1? = (target as ld.c_2).a?.let {
        it.q as p1?
    }

    /**
     * The receiver's result code gets the raw code in every case, including codes 6 to 8.
     */
    override fun j(code: Int, data: Any?) {
        // Codes 6 to 8 carry a Throwable
        if (6 == code || 7 == code || 8 == code) {
            val error = data as Throwable?
        }
        (target as ProfileInstallReceiver).resultCode = code
    }

    @Suppress("UNCHECKED_CAST")
    override fun l(result: Void?): ra.n_2<Any?> {
        val config = (target as ml.c_2).q
        val fetched = config.c.b()
        val activated = config.d.b()
        return dc.b_2.J(fetched, activated).d(config.b, cd.a_2(config, fetched, activated, 5)) as ra.n_2<Any?>
    }

    /**
     * A menu that is the presenter's own q gives false. Any other menu must be a d0_2 or the cast
     * throws, and without a callback the result is false.
     */
    override fun n(menu: l_2?): Boolean {
        val presenter = target as k.g
        if (menu === presenter.q) return false
        menu as d0_2
        val callback = presenter.s
        if (callback != null) {
            return callback.n(menu)
        }
        return false
    }

    override fun o(): File? = (target as ld.c_2).a.p as File?

    override fun p(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    override fun q(): File? = (target as ld.c_2).c

    /**
     * Kind 4 does nothing. Otherwise the menu providers get o(menu) only when the presenter is
     * null or its i() is false; the toolbar callback is called in either case.
     */
    override fun s(menu: l_2?) {
        when (kind) {
            4 -> {}
            else -> {
                val toolbar = target as Toolbar
                val presenter = toolbar.o.H
                if (presenter == null || !presenter.i()) {
                    @Suppress("UNCHECKED_CAST")
                    for (provider in toolbar.U.b as CopyOnWriteArrayList<r_2>) {
                        (provider as r0_2).a.o(menu)
                    }
                }
                val callback = toolbar.f0
                if (callback != null) {
                    callback.s(menu)
                }
            }
        }
    }

    override fun t(): File? = (target as ld.c_2).b

    /**
     * Kind 4 only casts its target, so a wrong target type throws; every path returns false.
     */
    override fun u(menu: l_2?, item: MenuItem?): Boolean {
        when (kind) {
            4 ->
                target as i_2
        }
        return false
    }

    /**
     * The encoder writes into the string writer and its output is flushed before reading. On an
     * IOException, whatever was written so far is returned, which may be partial or empty.
     */
    fun encode(value: Any?): String {
        val stringWriter = StringWriter()
        try {
            val builder = target as rd.d_2
            val encoder = rd.e_2(stringWriter, builder.a, builder.b, builder.c, builder.d)
            encoder.h(value)
            encoder.j()
            encoder.b.flush()
        } catch (e: IOException) {
        }
        return stringWriter.toString()
    }

    /**
     * Reads the same flow that updateState writes, without a retry loop.
     */
    fun currentState(): d1_2 = (target as r1_2).value as d1_2

    fun createNode(): r1.n_2 {
        // Throws a NullPointerException if qm.g.s yields null for the target; the node is always
        // made with false.
        val node = qm.g.s(target as t_2)!!
        return r1.n_2(node, false)
    }

    /**
     * Returns null both when the file is missing and when reading or parsing throws. The finally
     * block hands the stream to h_2.b, even when the stream was never opened and is still null.
     */
    fun readCachedSettings(): JSONObject? {
        val tag = "FirebaseCrashlytics"
        Log.isLoggable(tag, Log.DEBUG)
        var fileInputStream: FileInputStream? = null
        return try {
            val file = target as File
            if (file.exists()) {
                fileInputStream = FileInputStream(file)
                JSONObject(h_2.k(fileInputStream))
            } else {
                Log.isLoggable(tag, Log.VERBOSE)
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            h_2.b(fileInputStream)
        }
    }
}
