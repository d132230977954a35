/*
 * Runs a single-argument callback whose behaviour is chosen by an integer kind and applied to the
 * stored target. Each branch casts the target, and usually the argument, to the type it expects.
 * It then updates fields, forwards to a method, or returns a newly built object. Kinds 15, 18, 19,
 * 22 and 28 take a Throwable that may be null as their argument. The secondary constructor stores
 * only the fragment as the target.
 */
package app.callbacks

import android.content.Context
import android.os.Parcelable
import android.view.View
import androidx.compose.ui.platform.c1_2
import androidx.compose.ui.platform.h0_2
import androidx.compose.ui.platform.p0_2
import androidx.compose.ui.platform.w1_2
import c1.m0_2
import com.canhub.cropper.CropImageActivity
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.capturedetails.CaptureDetailsFragment
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment
import com.quaranix.postit.feature.widget.common.BaseWidgetConfigFragment
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment
import debug.DebugInfoTask
import app.capture.detail.CaptureDetailsPresenter
import details.CaptureDetailsSavedState
import details.CaptureDetailsView
import ed.t1_2
import ui.layout.g1_2
import ui.layout.m2_2
import hn.j0_2
import i0.g0
import i0.k1_2
import i0.n1_2
import library.ConfigCallback
import navigation.MainDestination
import navigation.SelectionState
import app.sync2.i0_2
import app.sync2.t0_2
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda

/**
 * Single-argument callback whose behaviour is selected by [kind], acting on [target].
 */
class SwitchLambda(
    val kind: Int,
    val target: Any?,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * The view argument is dropped; the fragment becomes the target.
     */
    constructor(view: View, fragment: BaseFragment, kind: Int) : this(kind, fragment)

    /**
     * A kind that does not match the argument or target type throws ClassCastException; any kind
     * other than 0–27 falls through to the last branch, which needs a File argument.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            (target as CropImageActivity).f()
            Unit
        }
        1 -> {
            val scope = p1 as w1_2
            target as androidx.compose.ui.platform.b0_2
            // Acts only while the scope is still contained in its own p collection.
            if (scope.p.contains(scope)) {
                target.d.K.J(scope, target.y, androidx.compose.ui.platform.a0_2(scope, target))
            }
            Unit
        }
        2 -> h0_2(target as c1_2)
        3 -> {
            val unit = Unit
            (target as wp.j_2).i(unit)
            unit
        }
        4 -> {
            (target as c1.e0_2).b.a(p1 as a1.e_2)
            Unit
        }
        5 -> m0_2(0, target as i0.a0_2)
        6 -> {
            // Falls back to explicit navigation when there is nothing to pop.
            val fragment = target as WhatsNewFragment
            if (!fragment.parentFragmentManager.J(-1, 0)) {
                j5.r_2.J(fragment, MainDestination)
            }
            Unit
        }
        // Returns a new ConfigCallback, with 1 as its third argument, instead of Unit.
        7 -> ConfigCallback(p1 as y7.b_2, target as BaseWidgetConfigFragment, 1)
        8 -> {
            (target as d6.e_2).y = true
            Unit
        }
        9 -> {
            val c2 = ResourceUtils.c(cn.a_2.G(((target as f0.w_2).e.value as Number).toFloat()), 0)
            g2.g(c2)
        }
        10 -> {
            // Adds the delta to the running total in g_2, derives j from that total and the bounds
            // k and l, and treats the remainder f2 as the input to a sine easing.
            val f = (p1 as Number).toFloat()
            target as m2_2
            val floatValue = (target.g_2.value as Number).toFloat() + f
            val j = e8.j_2.j(floatValue, target.k, target.l)
            val f2 = floatValue - j
            val g1Var = target.o.value as g1_2?
            val rubberBandToComponent = g1Var?.let { value ->
                val e = value.a
                // A negative remainder uses b and any other uses c; when the chosen value is zero
                // the offset is 0, which avoids dividing by zero.
                val n = if (f2 < 0.0f) value.b else value.c
                if (n == 0.0f) 0.0f else {
                    val j2 = e8.j_2.j(f2 / e, -1.0f, 1.0f)
                    // Offset is e/n times sin(j2·π/2); for example, e = 10 and n = 2 give 5 at j2
                    // = 1 and about 3.54 at j2 = 0.5.
                    e / n * Math.sin((j2 * 3.1415927f / 2).toDouble()).toFloat()
                }
            } ?: 0.0f
            // e gets j plus the offset, f gets the remainder, and g_2 keeps the raw sum, so the
            // next delta builds on the total before any adjustment.
            target.e.value = j + rubberBandToComponent
            target.f.value = f2
            target.g_2.value = floatValue
            Unit
        }
        11 -> {
            val view = p1 as View
            // Posts event 7 to the fragment's uiEvents through j0_2.H.
            j0_2.H((target as CaptureDetailsFragment).uiEvents, 7)
            Unit
        }
        12 -> {
            val parcelable = p1 as Parcelable?
            target as CaptureDetailsPresenter
            // A null parcelable leaves the presenter unchanged. Restored ids are added to the
            // existing selectedIds rather than replacing them, and the view's selection is rebuilt
            // only when a capture was restored.
            if (parcelable != null) {
                val savedState = parcelable as CaptureDetailsSavedState
                target.capture = savedState.capture
                val collection = target.selectedIds
                collection.addAll(savedState.selectedIds)
                target.viewState = savedState.viewState
                val capture = target.capture
                if (capture != null) {
                    val view = target.view() as CaptureDetailsView
                    val set = nm.p_2.N0(collection)
                    val fragment = view as CaptureDetailsFragment
                    fragment.selection = SelectionState(capture, set)
                }
            }
            Unit
        }
        13 -> {
            (target as o1.t_2).J(p1 as g2.b_2)
            Unit
        }
        // Returns the result of removeFrameCallback.
        14 -> g0.p.removeFrameCallback(target as p0_2)
        15 -> {
            val th = p1 as Throwable?
            val a2 = up.a0_2.a("Recomposer effect job completed", th)
            target as n1_2
            // Under the lock on d: if an effect job e exists, the state becomes ShuttingDown, the
            // job receives the wrapped cause, n is cleared and a0_2 is passed to job.a0; otherwise
            // the wrapped cause is stored in f and the state goes straight to ShutDown.
            synchronized(target.d) {
                val job = target.e
                if (job != null) {
                    target.o.j(null, k1_2.ShuttingDown)
                    job.e(a2)
                    target.n = null
                    job.a0(a0.i_2(target, 13, th))
                } else {
                    target.f = a2
                    target.o.j(null, k1_2.ShutDown)
                }
            }
            Unit
        }
        16 -> {
            val value = p1 as Any
            (target as i0.e0_2).r(value)
            Unit
        }
        17 -> {
            val dialog = target as i2.t_2
            dialog.show()
            // Shows the dialog first, then returns an m0_2 built around it with 1.
            m0_2(1, dialog)
        }
        18 -> {
            val th2 = p1 as Throwable?
            val job = target as i5.k_2
            // A null cause requires o to be done already; a CancellationException calls
            // cancel(true) on o; any other error goes to o.j, unwrapped to its cause when it has
            // one.
            if (th2 == null) {
                require(job.o.isDone())
            } else if (th2 is CancellationException) {
                job.o.cancel(true)
            } else {
                job.o.j(th2.cause ?: th2)
            }
            Unit
        }
        19 -> {
            val th3 = p1 as Throwable?
            target as j1.u_2
            // Passes the cause to q if q is set, then clears q so a later call here finds nothing.
            target.q?.l(th3)
            target.q = null
            Unit
        }
        20 -> {
            val view2 = p1 as View
            target as MainSettingsFragment
            // Tracks the settings screen before calling oc.b_2.c with the coordinator layout and
            // anchor view.
            target.analytics.trackScreen("settings")
            oc.b_2.c(target.binding.coordinatorLayout, target.binding.anchorView)
            Unit
        }
        21 -> {
            val view3 = p1 as View
            t1_2.u((target as NoteWidgetFavoritesPickerFragment).navigator)
            Unit
        }
        22 -> {
            val th4 = p1 as Throwable?
            (target as dc.d_2).cancel(false)
            Unit
        }
        23 -> {
            val view4 = p1 as View
            target as NoteDetailsDebugInfoFragment
            // Launches DebugInfoTask in the fragment's startedScope, with 3 as the last argument.
            up.a0_2.B(target.startedScope, null, null, DebugInfoTask(target, null), 3)
            Unit
        }
        24 -> {
            val context = p1 as Context
            // Returns o4.b_2 built from the target context, not from the argument.
            o4.b_2(target as Context, 0)
        }
        25 -> {
            val obj = p1 as Any
            val registry = (target as q0.f_2).c
            // Returns true when no registry c is set; otherwise returns the registry's answer.
            if (registry != null) registry.a(obj) else true
        }
        26 -> {
            val obj2 = p1 as Any
            target as bh.h_2
            // Locks on r before reading t_3, which must not be null, and neither may its d.
            synchronized(target.r as j0.h_2) {
                val record = (target.t_3 as r0.u_2?)!!
                record.b.a(obj2, record.d!!)
            }
            Unit
        }
        27 -> {
            val config = p1 as r1.j_2
            val a3 = (target as r1.g).a
            r1.r_2.b(config, a3)
            Unit
        }
        28 -> {
            val th5 = p1 as Throwable?
            target as r3.b0_2
            val value = target.j
            // A non-null cause is sent to h wrapped in r3.l0_2; the lazy value j is closed only if
            // it is already initialized, so this branch never creates it.
            th5?.let { target.h.C(r3.l0_2(it)) }
            if (value.isInitialized()) {
                (value.value as i0_2).close()
            }
            Unit
        }
        else -> t0_2((target as zp.c_2).o, p1 as File)
    }
}
