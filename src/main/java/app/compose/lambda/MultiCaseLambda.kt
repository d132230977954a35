/*
 * Dispatches on caseId to one of thirteen unrelated one-argument callbacks, each casting the
 * captured first, second and third values, and for most branches the input, to the types that
 * branch needs. The cases cover semantics setup, event tags with logo handling, view registration
 * with an owner, registry entries, layer properties, one step of an animated scroll, placement of
 * a measured child and a board reset. Values that do not fit the chosen caseId fail with
 * ClassCastException at the first cast. Cases 4 and 6 return a new object built around the entry;
 * every other branch returns Unit.
 */
package app.compose.lambda

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.o_2
import app.compose.lambda.b_2
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.common.ui.ClickableLogoView
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.board.BoardView
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.library.ScrollingBoardsView
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment
import g3.u0_2
import app.analytics.b1
import app.ui2.n0_2
import i0.a2_2
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import m1.h0_2
import m1.z_2
import o1.i0_2
import o1.t_2
import q0.h_2
import r1.i_2
import r1.j_2
import r1.r_2
import x.w_2
import y0.f0_2
import app.board4.b0_2
import app.board4.c0_2
import app.board4.d0_2

class MultiCaseLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val caseId: Int
) : Lambda<Any?>(1), (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {

        when (caseId) {

            0 -> {
                val semantics = input as j_2
                // Writes the role from first.a, the state under the property at index 15 of r_2.a
                // and a click action wrapping third.
                r_2.b(semantics, (first as r1.g).a)
                val toggleState = second as s1.a_2
                r_2.h.a(semantics, r_2.a[15], toggleState)
                val clickAction = androidx.compose.ui.platform.r_2(2, third as b_2)
                semantics.f(i_2.b, r1.a_2(null, clickAction))
                return Unit
            }
            1 -> {
                val logo = first as ClickableLogoView
                ((second as LibraryFragment).analytics as b1).h("library")
                n0_2.q
                val root = (third as b8.a_2).b as ScrollingBoardsView
                oc.b_2.c(root, logo)
                return Unit
            }
            2 -> {
                val logo = first as ClickableLogoView
                val fragment: BaseFragment = second as WhatsNewFragment
                (fragment.analytics as b1).h("whats-new")
                // The tag is logged in every call, but the logo is applied only while the fragment
                // reports it is started.
                if (fragment.isStarted()) {
                    n0_2.q
                    oc.b_2.c(third as View, logo)
                }
                return Unit
            }
            3 -> {
                val owner = input as i0_2
                val holder = first as h2.l_2
                var composeView: AndroidComposeView? = null
                // Only an AndroidComposeView owner gets the registration; any other owner still
                // reaches the attached-view step below.
                if (owner is AndroidComposeView) {
                    composeView = owner
                }
                // Registers the holder view with the owner's Android view host
                if (composeView != null) {
                    val node = second as t_2
                    // The holder and node are put into two maps, o keyed by holder and p keyed by
                    // node, with the view added as a child between the two puts.
                    composeView.e().o.put(holder, node)
                    composeView.e().addView(holder)
                    composeView.e().p.put(node, holder)
                    u0_2.a
                    // 1 is View.IMPORTANT_FOR_ACCESSIBILITY_YES.
                    holder.importantForAccessibility = 1
                    u0_2.l(holder, o_2(node, composeView, composeView))
                }
                val attached = (third as Ref.ObjectRef<*>).element
                // An empty ref skips holder.h, leaving the holder without the view.
                if (attached != null) {
                    holder.h(attached as View)
                }
                return Unit
            }
            4 -> {
                val onDispose = androidx.compose.ui.platform.r_2(22, third as o1.l0_2)
                val entry = (first as h_2).c(second as String, onDispose)
                return h2.i_2(0, entry)
            }
            5 -> {
                val resolver = first as m6.e_2
                val observer = second as ViewTreeObserver
                val listener = third as m6.h_2
                // Removing from a dead ViewTreeObserver throws IllegalStateException, so the
                // listener is then removed from the live observer of resolver.a.
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(listener)
                } else {
                    resolver.a.viewTreeObserver.removeOnPreDrawListener(listener)
                }
                return Unit
            }
            6 -> {
                val entry = third as q0.d_2
                val registry = first as q0.f_2
                val entries = registry.b
                // A repeated key throws IllegalArgumentException before either map is changed.
                require(!entries.containsKey(second)) {
                    "Key $second was used multiple times "
                }
                // The key is removed from map a and the entry is stored in map b; the returned
                // q0.e_2 keeps entry, registry and key together.
                registry.a.remove(second)
                entries.put(second, entry)
                return q0.e_2(entry, registry, second)
            }
            7 -> {
                val layer = input as y0.y_2
                // The same scale value is written to both o and p.
                layer.q = ((first as a2_2<*>).value as Number).toFloat()
                val scale = second as a2_2<*>
                layer.o = (scale.value as Number).toFloat()
                layer.p = (scale.value as Number).toFloat()
                layer.v = ((third as a2_2<*>).value as f0_2).a
                return Unit
            }
            8 -> {
                val scope = input as t.g
                val animatedValue = scope.e
                val current = (animatedValue.value as Number).toFloat()
                val lastValue = first as Ref.FloatRef
                // Example: lastValue 10 and current 25 give delta 15; if a(15) returns 14, the gap
                // of 1 exceeds 0.5, so the flag in scope.i is cleared and scope.d runs.
                val delta = current - lastValue.element
                val consumed = (second as v.n0_2).a(delta)
                // lastValue is updated even when the animation is stopped, so the next delta
                // starts from the current value.
                lastValue.element = (animatedValue.value as Number).toFloat()
                (third as Ref.FloatRef).element =
                    ((scope.a.b as (Any?) -> Any?).invoke(scope.f) as Number).toFloat()
                // Stop the animation when the scroll could not consume the delta
                if (abs(delta - consumed) > 0.5f) {
                    scope.i.value = false
                    (scope.d as () -> Any?).invoke()
                }
                return Unit
            }
            9 -> {
                val scope = input as h0_2
                val position = ((first as x.v_2).p.invoke(second as z_2) as g2.g).a
                // The packed long holds x in the high 32 bits and y in the low 32; for (3 shl 32)
                // or 7 this places at x 3, y 7.
                h0_2.d(scope, third as m1.i0_2, (position shr 32).toInt(), (position and 0xffffffffL).toInt())
                return Unit
            }
            10 -> {
                val placeable = second as m1.i0_2
                val scope = input as h0_2
                val density: g2.b_2 = third as z_2
                val offset = first as w_2
                val rtlAware = offset.t
                val offsetY = offset.q
                val offsetX = offset.p
                // The t flag picks h0_2.c over h0_2.a, with both offsets converted through
                // density.D.
                if (rtlAware) {
                    h0_2.c(scope, placeable, density.D(offsetX), density.D(offsetY))
                } else {
                    h0_2.a(scope, placeable, density.D(offsetX), density.D(offsetY))
                }
                return Unit
            }
            11 -> {
                val scope = input as h0_2
                val placeable = first as m1.i0_2
                val measureScope = second as z_2
                val padding = (third as x.y_2).p
                h0_2.a(
                    scope,
                    placeable,
                    measureScope.D(padding.a(measureScope.layoutDirection)),
                    measureScope.D(padding.b)
                )
                return Unit
            }
            else -> {
                first as BoardView
                val fragment = second as BoardFragment
                val boardView = (third as Ref.ObjectRef<*>).element as BoardView
                BoardFragment.d0
                // y() runs first; if g() is non-null, w(null) is called and the branch ends
                // without reaching the o.c check.
                boardView.y()
                if (boardView.g() != null) {
                    boardView.w(null)
                } else if (!boardView.o.c.isEmpty()) {
                    // b0_2 does nothing and c0_2 sends Unit to fragment.W; any other d0_2 subtype
                    // throws NoWhenBranchMatchedException.
                    when (j5.r_2.s(fragment) as d0_2) {
                        is b0_2 -> {}
                        is c0_2 -> fragment.W.i(Unit)
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                return Unit
            }
        }
    }
}
