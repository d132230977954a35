/*
 * Routes one Function1 callback to one of thirty behaviours chosen by the kind fixed at
 * construction. Kinds 0 to 28 each have a branch, and every other value falls to the last one.
 * Each branch casts target, arg and the invocation value to the types it expects, so a kind paired
 * with the wrong objects fails with a ClassCastException only when invoked. No state is kept
 * between calls apart from what target and arg hold, and several branches change those objects,
 * some under locks taken from them. Branches 0, 1, 15, 24, 25 and 26 return the result of their
 * last call; all the others return Unit.
 */
package app.capture

import app.capture.g
import app.capture.h_2
import app.capture.k_2
import android.graphics.Rect
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.compose.ui.platform.AndroidComposeView
import androidx.transition.Fade
import app.analytics.AnalyticsValues
import app.analytics.DefaultAnalytics
import app.browser.CustomTabs
import app.capture2.DemoNavigationIds
import app.content.ContentScaleMode
import app.events.PendingEvent
import app.navigation.NavigationExtensions
import app.noteeditor.PopupMenuItem
import app.util.Helpers
import c1.o0_2
import com.quaranix.postit.R
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.capture.DemoDialogFragment
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.feature.noteeditor.resize.ContentScaleModeButton
import com.quaranix.postit.feature.ocr.HowOcrWorksFragment
import ui.layout.f1_2
import i0.a2_2
import i0.e0_2
import i0.k1_2
import i0.n1_2
import i0.y0_2
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import m1.h0_2
import m1.i0_2
import o1.t_2
import r1.p_2
import t.p0_2
import t.r0_2
import wp.w_2
import java.io.File
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CancellationException

/**
 * Single-argument callback shared by many call sites; [kind] selects the behaviour,
 * [target] and [arg] are the values it works on.
 */
class SwitchLambda(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val arg: Any?,
) : Function1<Any?, Any?> {

    // The view argument is not stored.
    constructor(view: View?, target: Any?, arg: Any?, kind: Int) : this(target, kind, arg)

    /**
     * Branches 0, 2, 3, 10, 12, 15, 18, 19, 22 and 24 to 27 ignore the passed value and work only
     * on target and arg.
     */
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val owner = target as g
                val entry = arg as k_2
                owner.a.b(entry)
                h_2(owner, 0, entry)
            }
            1 -> bj.l_2(value as y7.b_2, target as bj.m_2, arg as Function1<Any?, Any?>)
            2 -> {
                val button = target as ImageButton
                val fragment = arg as CaptureFragment
                // Nothing happens while the capture button is pressed or a capture is running, so
                // neither the overlay nor the hide below takes place then.
                if (!fragment.binding.captureButton.isPressed && !fragment.isCapturing) {
                    val location = IntArray(2)
                    button.getLocationOnScreen(location)
                    // Builds the button's bounds in screen coordinates; a 48 by 48 button at (100,
                    // 400) gives the rect (100, 400, 148, 448).
                    val rect = Rect(
                        location[0],
                        location[1],
                        button.width + location[0],
                        button.height + location[1],
                    )
                    Helpers.showOverlay(fragment.overlayState, rect, 14)
                    c5.l0_2.a(button.parent as ViewGroup, Fade(2))
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    button.visibility = View.INVISIBLE
                }
                Unit
            }
            3 -> {
                val dialog = arg as DemoDialogFragment
                dialog.dismiss()
                NavigationExtensions.navigate(dialog, DemoNavigationIds.afterDemo)
                Unit
            }
            4 -> {
                val receiver = value as r1.j_2
                val text = target as t1.b_2
                receiver.f(p_2.s, listOf(text))
                receiver.f(r1.i_2.a, r1.a_2(null, d0.l_2(arg as d0.n_2, 1)))
                Unit
            }
            5 -> {
                val scope = value as h0_2
                val placeables = target as ArrayList<*>
                val positions = arg as Array<Int>
                // positions is read in step with placeables, so it must have at least as many
                // entries or an ArrayIndexOutOfBoundsException is thrown; each item is passed 0
                // and its matching position.
                for (index in 0 until placeables.size) {
                    h0_2.c(scope, placeables[index] as i0_2, 0, positions[index])
                }
                Unit
            }
            6 -> {
                val scope = value as a1.e_2
                val strokeWidth = scope.A(f1_2.f)
                val color = target as a2_2
                val colorValue = (color.value as y0.p_2).a
                val radius = scope.A(f1_2.d)
                // The first call gets radius minus half the stroke; with a stroke of 4 and a
                // radius of 20 it receives 18.
                val halfStroke = strokeWidth / 2
                a1.e_2.v(scope, colorValue, radius - halfStroke, 0L, a1.h_2(strokeWidth, 0.0f, 0, 0, 30), 108)
                val progress = arg as a2_2
                // The second call is made only when the progress value's o is above zero; zero or
                // below skips it.
                if ((progress.value as g2.d_2).o.compareTo(0f) > 0) {
                    a1.e_2.v(
                        scope,
                        (color.value as y0.p_2).a,
                        scope.A((progress.value as g2.d_2).o) - halfStroke,
                        0L,
                        a1.g.b,
                        108,
                    )
                }
                Unit
            }
            7 -> {
                val scope = value as t.c_2
                val previous = arg as Ref.FloatRef
                // The change since the last call is passed on, and the stored value is then
                // replaced by a fresh read; previous 10 and current 14 give a delta of 4 and store
                // 14.
                val delta = (scope.c() as Number).toFloat() - previous.element
                ((target as v.d_2).a.p as a8.s_2).invoke(delta)
                previous.element = (scope.c() as Number).toFloat()
                Unit
            }
            8 -> {
                (target as t_2).L((value as t0.j_2).w(arg as t0.j_2))
                Unit
            }
            9 -> {
                val holder = target as h2.l_2
                val composeView = value as? AndroidComposeView
                // A value that is not an AndroidComposeView skips the removal, but the lines after
                // the if still store holder.p into arg and call holder.h(null).
                if (composeView != null) {
                    composeView.e().removeView(holder)
                    val holderByNode = composeView.e().p
                    // The node removed from o under holder becomes the key removed from p, so both
                    // maps drop the entry together.
                    val node = composeView.e().o.remove(holder)
                    (holderByNode as MutableMap<Any?, Any?>).remove(node)
                    holder.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                }
                (arg as Ref.ObjectRef<Any?>).element = holder.p
                holder.h(null)
                Unit
            }
            10 -> {
                val clock = target as i0.f_2
                val awaiterRef = arg as Ref.ObjectRef<*>
                // The awaiter is read and removed under clock.p; if it was never set, the
                // exception leaves the synchronized block and the lock is released.
                synchronized(clock.p) {
                    val awaiter = awaiterRef.element
                        ?: throw UninitializedPropertyAccessException("lateinit property awaiter has not been initialized")
                    clock.r.remove(awaiter as i0.e_2)
                }
                Unit
            }
            11 -> {
                // The check compares by identity, so only the very object in target triggers the
                // exception, not an equal one.
                if (value === target as i0.i0_2) {
                    throw IllegalStateException("A derived state calculation cannot read itself")
                }
                if (value is r0.y_2) {
                    (arg as HashSet<Any?>).add(value)
                }
                Unit
            }
            12 -> {
                val holder = target as d6.a_2
                val continuation = arg as up.k_2
                // Removal happens under holder.b and drops the first matching entry; an absent
                // continuation leaves the list unchanged.
                synchronized(holder.b) {
                    (holder.c as ArrayList<Any?>).remove(continuation)
                }
                Unit
            }
            13 -> {
                val error = value as Throwable?
                val recomposer = target as n1_2
                synchronized(recomposer.d) {
                    val closeCause = arg as Throwable?
                    if (closeCause != null && error != null && error !is CancellationException) {
                        closeCause.addSuppressed(error)
                    }
                    // f is overwritten with arg even when arg is null, and the ShutDown value is
                    // set while the lock is still held.
                    recomposer.f = closeCause
                    recomposer.o.j(null, k1_2.ShutDown)
                }
                Unit
            }
            14 -> {
                (target as e0_2).s(value)
                (arg as j0.c_2?)?.add(value)
                Unit
            }
            15 -> {
                val dialog = target as i2.u_2
                dialog.z = arg as i2.a_2
                dialog.k()
                i2.j_2()
            }
            16 -> {
                val event = value as MotionEvent
                val filter = arg as j1.r_2
                // Only ACTION_DOWN sets q: 2 when onTouchEvent returns true, 3 otherwise; other
                // actions call it and leave q alone. An unset onTouchEvent throws on either path.
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    val interop = target as j1.q_2
                    val onTouchEvent = filter.o
                        ?: throw UninitializedPropertyAccessException("lateinit property onTouchEvent has not been initialized")
                    interop.q = if (onTouchEvent.invoke(event) as Boolean) 2 else 3
                } else {
                    val onTouchEvent = filter.o
                        ?: throw UninitializedPropertyAccessException("lateinit property onTouchEvent has not been initialized")
                    onTouchEvent.invoke(event)
                }
                Unit
            }
            17 -> {
                val error = value as Throwable?
                val completer = target as j2.i_2
                // Three outcomes: a CancellationException cancels the future, any other error is
                // passed to k, and no error passes the result of F() to j. d is set true in each
                // case, but a, b and c are cleared only when that call on p returns true.
                if (error != null) {
                    if (error is CancellationException) {
                        completer.d = true
                        val future = completer.b
                        if (future != null && future.p.cancel(true)) {
                            completer.a = null
                            completer.b = null
                            completer.c = null
                        }
                    } else {
                        completer.d = true
                        val future = completer.b
                        if (future != null && future.p.k(error)) {
                            completer.a = null
                            completer.b = null
                            completer.c = null
                        }
                    }
                } else {
                    val result = (arg as up.e0_2).F()
                    completer.d = true
                    val future = completer.b
                    if (future != null && future.p.j(result)) {
                        completer.a = null
                        completer.b = null
                        completer.c = null
                    }
                }
                Unit
            }
            18 -> {
                val fragment = target as NoteEditorFragment
                // A read-only fragment skips everything, including the analytics event and the
                // message.
                if (!fragment.isReadOnly) {
                    val viewModel = fragment.viewModel
                    // The button's ordinal 0 gives ASPECT_FIT and 1 gives CENTER; any other
                    // ordinal throws NoWhenBranchMatchedException.
                    val mode = when ((arg as ContentScaleModeButton).mode.ordinal) {
                        0 -> ContentScaleMode.ASPECT_FIT
                        1 -> ContentScaleMode.CENTER
                        else -> throw NoWhenBranchMatchedException()
                    }
                    viewModel.contentScaleMode.j(null, mode)
                    val analytics = fragment.analytics as DefaultAnalytics
                    // The mode for analytics and the label is read back from the view model after
                    // it is set, not taken from the local mode.
                    val selectedMode = fragment.viewModel.contentScaleMode.value as ContentScaleMode
                    // Events are queued while no tracker is attached and dropped once analytics is disabled.
                    run track@{
                        if (analytics.isEnabled == false) return@track
                        val tracker = analytics.tracker ?: synchronized(analytics.lock) {
                            // The enabled check is repeated under the lock, so a disable that
                            // lands between the first check and taking the lock still drops the
                            // event.
                            if (analytics.isEnabled == false) return@track
                            analytics.tracker ?: run {
                                analytics.pendingEvents.add(PendingEvent(IllegalArgumentException(), 11, selectedMode))
                                return@track
                            }
                        }
                        Helpers.logEvent(
                            tracker,
                            "NoteEditor-ScaleModeTapped",
                            arrayOf(Pair("mode", AnalyticsValues.of(selectedMode))),
                        )
                    }
                    // The label follows the ordinal of the stored mode, and any other ordinal
                    // throws.
                    val labelRes = when ((fragment.viewModel.contentScaleMode.value as ContentScaleMode).ordinal) {
                        0 -> R.string.noteEditor_centerMode_label
                        1 -> R.string.noteEditor_aspectFitMode_label
                        else -> throw NoWhenBranchMatchedException()
                    }
                    fragment.showMessage(fragment.getText(labelRes))
                }
                Unit
            }
            19 -> {
                (target as PopupMenuItem).onClick.invoke()
                val fragment = arg as NoteEditorFragment
                fragment.popupWindow?.dismiss()
                fragment.popupWindow = null
                Unit
            }
            20 -> {
                // File.name is never null, so a null value never matches and nothing is sent.
                if (value as String? == (target as File).name) {
                    val channel = arg as w_2
                    // The follow-up is started only when i(Unit) returns a wp.q_2 instance; any
                    // other result ends the branch.
                    if ((channel as wp.o_2).i(Unit) is wp.q_2) {
                        up.a0_2.G(EmptyCoroutineContext, ti.i_2(7, channel, null))
                    }
                }
                Unit
            }
            21 -> {
                val error = value as Throwable?
                (target as a8.s_2).invoke(error)
                val queue = (arg as oi.e_2).p as wp.j_2
                queue.l(error, false)
                // Drains the queue until r_2.a yields null, failing each pending message with the
                // error or, when there is none, with a new CancellationException.
                do {
                    val message = wp.r_2.a(queue.f())
                    if (message != null) {
                        (message as r3.n0_2).b.l0(
                            error ?: CancellationException("DataStore scope was cancelled before updateData could complete")
                        )
                    }
                } while (message != null)
                Unit
            }
            22 -> {
                val link = target as TextView
                val fragment = arg as HowOcrWorksFragment
                val launcher = fragment.customTabsLauncher
                val context = link.context
                // Fails fast when the contract was never injected.
                fragment.privacyPolicyContract
                // The address is fixed here and opened through the fragment's customTabsLauncher
                // with the link's context.
                val uri = Uri.parse("https://www.notes-app.example/privacy/")
                CustomTabs.open(launcher, context, uri)
                Unit
            }
            23 -> {
                val scope = value as t.g
                (target as o0_2).invoke(
                    scope.e.value,
                    ((arg as r0_2).b as Function1<Any?, Any?>).invoke(scope.f),
                )
                Unit
            }
            24 -> {
                val transition = target as p0_2
                val child = arg as p0_2
                // The child is added to i before h_2 is called with 3; kind 25 calls h_2 with 4
                // without adding anything, and kind 26 adds to h before calling it with 5.
                transition.i.add(child)
                h_2(transition, 3, child)
            }
            25 -> h_2(target as p0_2, 4, arg as t.l0_2)
            26 -> {
                val transition = target as p0_2
                val animation = arg as t.n0_2
                transition.h.add(animation)
                h_2(transition, 5, animation)
            }
            27 -> {
                (arg as t7.k_2).c?.remove(target as up.k_2)
                Unit
            }
            28 -> {
                val receiver = value as r1.j_2
                val state = target as y0_2
                // The Boolean value of state is passed to r_2.c together with the fifth entry of
                // r_2.a, and state itself is passed on into a6.f_2.
                val selected = state.value as Boolean
                r1.r_2.c.a(receiver, r1.r_2.a[4], selected)
                receiver.f(r1.i_2.o, r1.a_2(null, a6.f_2(arg as w0.n_2, 15, state)))
                Unit
            }
            else -> {
                val receiver = value as r1.j_2
                val scrollState = target as u.w0_2
                // u.u0_2 is read for the scroll state with 0 and with 1, and both results are
                // paired in r1.h_2.
                val axisRange = r1.h_2(u.u0_2(scrollState, 0), u.u0_2(scrollState, 1))
                r1.r_2.d.a(receiver, r1.r_2.a[6], axisRange)
                receiver.f(r1.i_2.d, r1.a_2(null, o0_2(arg as zp.c_2, 10, scrollState)))
                Unit
            }
        }
    }
}
