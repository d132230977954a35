/*
 * Builds a clickable modifier chain inside a composition and takes one of two paths by caseId: 0
 * adds role and state semantics through MultiCaseLambda case 0, and any other value wires click
 * and optional long click plus an indication. Each secondary constructor fixes caseId and packs
 * its arguments into the shared slots, so the casts in invoke only hold for the constructor that
 * ran. Both paths keep a press holder and a delay flag in composer slots and wrap the callbacks
 * with z_2.F. They feed these into a gesture handler and fold everything into one returned
 * modifier.
 */
package app.compose.lambda

import app.capture.n_2
import app.compose.lambda.b_2
import app.compose.lambda.c_2
import app.compose.lambda.d_2
import com.google.android.gms.internal.measurement.ResourceUtils
import i0.i_2
import i0.v0_2
import i0.y0_2
import i0.y_2
import i0.z_2
import kotlin.jvm.internal.Lambda
import t0.h_2
import u.i0_2
import u.k0_2
import u.m_2
import w.j_2

/**
 * roleOrCallback and stateOrIndication change type with caseId: a role and state for 0, an
 * optional long-click callback and an indication for 1.
 */
class ComposedModifierLambda private constructor(
    val caseId: Int,
    val onClick: () -> Any?,
    val roleOrCallback: Any?,
    val interactionSource: j_2,
    val stateOrIndication: Any?
) : Lambda<Any?>(3), (Any?, Any?, Any?) -> Any? {

    /**
     * Fixes caseId 1, so invoke takes the else branch; passing null for onLongClick makes
     * hasLongClick false there.
     */
    constructor(
        onClick: () -> Any?,
        onLongClick: (() -> Any?)?,
        interactionSource: j_2,
        indication: h0.d_2?
    ) : this(1, onClick, onLongClick, interactionSource, indication)

    /**
     * Fixes caseId 0, the branch that reads receiver as the modifier to extend.
     */
    constructor(
        onClick: b_2,
        interactionSource: j_2,
        role: r1.g,
        state: s1.a_2
    ) : this(0, onClick, role, interactionSource, state)

    /**
     * Arity 3 matches invoke: receiver is the incoming modifier (read only in case 0), composerArg
     * the composer, and changed is never read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        receiver: Any?,
        composerArg: Any?,
        changed: Any?
    ): Any? {
        val baseModifier = h_2.o
        val empty = i_2.a

        when (caseId) {
            0 -> {
                val policy = v0_2.s
                val modifier = receiver as t0.j_2
                val composer = composerArg as y_2
                val toggleClick = onClick as b_2
                var pressState: Any? = me.i_2.j(2121285826, -492369756, composer)
                // A new holder with a null start value is built and passed to composer.d0 only
                // when the slot read returns the marker i_2.a, so an existing holder is reused.
                if (pressState === empty) {
                    pressState = z_2.D(null, policy)
                    composer.d0(pressState)
                }
                // The p(false) calls here match the group starts one for one, in order; the last
                // p(false) before return closes the outermost group, so adding or removing a step
                // means keeping the pairs balanced.
                composer.p(false)
                val pressInteraction = pressState as y0_2<Any?>
                // MultiCaseLambda case 0 receives the role, the state and the click callback and
                // writes all three into the semantics block.
                val semanticsModifier = oc.b_2.E(
                    baseModifier,
                    true,
                    MultiCaseLambda(roleOrCallback as r1.g, stateOrIndication as s1.a_2, toggleClick, 0)
                )
                val onClickState = z_2.F(toggleClick, composer)
                composer.R(-2134919160)
                ResourceUtils.d(interactionSource, pressInteraction, composer, 48)
                composer.p(false)
                val scrollContainerCheck = u.q_2.a(composer)
                composer.R(-492369756)
                var delayState: Any? = composer.y()
                if (delayState === empty) {
                    // The delay flag starts as true; the same holder is shared by d_2 below and by
                    // the c_2 stored later.
                    delayState = z_2.D(true, policy)
                    composer.d0(delayState)
                }
                composer.p(false)
                val isInScrollable = delayState as y0_2<Boolean>
                // The last d_2 argument selects its case: 0 here and 2 in the other branch.
                val delayPressState = z_2.F(d_2(isInScrollable, scrollContainerCheck, 0), composer)
                val gestureHandler = n_2(interactionSource, pressInteraction, delayPressState, onClickState, null, 1)
                val pointerModifier = j1.y_2.b(baseModifier, interactionSource, true, gestureHandler)
                composer.R(-492369756)
                var scrollableLocal: Any? = composer.y()
                if (scrollableLocal === empty) {
                    // c_2 is created only on the first pass and reuses isInScrollable, so the
                    // modifier and the delay lambda see the same flag.
                    scrollableLocal = c_2(isInScrollable, 0)
                    composer.d0(scrollableLocal)
                }
                composer.p(false)
                // The chain is ordered: incoming modifier, then the stored scroll-local modifier,
                // then semantics, wrapped by k0_2.a and the first u.y_2 piece.
                val focusModifier = cn.a_2.l(
                    k0_2.a(modifier.w(scrollableLocal as t0.j_2).w(semanticsModifier), interactionSource, null),
                    u.y_2(interactionSource, true, 2)
                )
                u.z_2.a
                // The pointer modifier goes on last, after the second u.y_2 piece.
                val result = cn.a_2.l(focusModifier, u.y_2(interactionSource, 1, true)).w(pointerModifier)
                composer.p(false)
                return result
            }
            else -> {
                val policy = v0_2.s
                val composer = composerArg as y_2
                // Opens the outer group of this branch; it is closed by the final p(false) before
                // return.
                composer.R(1841718000)
                val clickHandler = onClick
                val onClickState = z_2.F(clickHandler, composer)
                val onLongClick = roleOrCallback as (() -> Any?)?
                val onLongClickState = z_2.F(onLongClick, composer)
                // No double-click handler is given, so a holder of null is passed along.
                val onDoubleClickState = z_2.F(null, composer)
                // Passed both as the key to z_2.c and as the long-click flag of m_2, so switching
                // between null and a callback changes both.
                val hasLongClick = onLongClick != null
                composer.R(-492369756)
                var pressState: Any? = composer.y()
                if (pressState === empty) {
                    pressState = z_2.D(null, policy)
                    composer.d0(pressState)
                }
                composer.p(false)
                val pressInteraction = pressState as y0_2<Any?>
                composer.R(1321106866)
                z_2.c(hasLongClick, u.i_2(pressInteraction, interactionSource, 1), composer)
                ResourceUtils.d(interactionSource, pressInteraction, composer, 48)
                composer.p(false)
                val scrollContainerCheck = u.q_2.a(composer)
                composer.R(-492369756)
                var delayState: Any? = composer.y()
                if (delayState === empty) {
                    delayState = z_2.D(true, policy)
                    composer.d0(delayState)
                }
                composer.p(false)
                val isInScrollable = delayState as y0_2<Boolean>
                // The trailing 2 selects a different d_2 case from the 0 used in the other branch.
                val delayPressState = z_2.F(d_2(isInScrollable, scrollContainerCheck, 2), composer)
                // Keys that restart the pointer input handling
                val keys = arrayOf<Any?>(interactionSource, hasLongClick, false, true)
                // The leading false and the trailing null are constant inputs; the rest are the
                // holders built above.
                val gestureHandler = m_2(
                    false,
                    hasLongClick,
                    onDoubleClickState,
                    onLongClickState,
                    interactionSource,
                    pressInteraction,
                    delayPressState,
                    onClickState,
                    null
                )
                j1.y_2.a
                val gestureModifier = cn.a_2.l(baseModifier, c2.c_2(keys, gestureHandler))
                composer.R(-492369756)
                var scrollableLocal: Any? = composer.y()
                if (scrollableLocal === empty) {
                    scrollableLocal = c_2(isInScrollable, 2)
                    composer.d0(scrollableLocal)
                }
                composer.p(false)
                val scrollableModifier = scrollableLocal as t0.j_2
                // The indication may be null because the caseId 1 constructor accepts a nullable
                // one; onLongClick is passed as is, possibly null.
                val result = ResourceUtils.y(
                    scrollableModifier,
                    gestureModifier,
                    interactionSource,
                    stateOrIndication as i0_2?,
                    true,
                    null,
                    onLongClick,
                    clickHandler
                )
                composer.p(false)
                return result
            }
        }
    }
}
