/*
 * Holds six composable bodies, one chosen by slot, and each body casts its three untyped arguments
 * to concrete types on entry. content supplies the slot's payload, so a payload of the wrong type
 * fails with ClassCastException. Slots 0, 1 and 3 and the fallback share one guard: when the flags
 * masked with 17 equal 16 and compose.w() returns true, only compose.L() runs. Slots 2 and 3 keep
 * a callback in the composer and rebuild it only when compose.e(content) is true or the stored
 * value equals i0.i_2.a. Slot 4 returns a computed value, and the other slots return Unit.
 */
package app.debugmenu

import ui.layout.t2_2

/**
 * Composable content blocks of the developer settings screens, selected by [slot] and fed by [content].
 */
class MultiContentLambda(
    @JvmField val slot: Int,
    @JvmField val content: Any?,
) : Function3<Any?, Any?, Any?, Any> {
    override fun invoke(
        value: Any?,
        composer: Any?,
        int: Any?,
    ): Any {
        // Every slot other than 0 to 4, including negative values, runs the last branch.
        when (slot) {
            0 -> {
                // value is cast only to check its type; nothing in this branch reads it
                // afterwards.
                value as y.g
                val compose = composer as i0.y_2
                val flags = (int as Number).toInt()
                // Example: flags 16 masks to 16, so compose.L() replaces the content when
                // compose.w() is true. Flags 17 masks to 17 and flags 0 masks to 0, so a.a_2.e
                // runs with content.
                if ((flags and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    a.a_2.e(
                        content as hf.b_2,
                        compose,
                        0,
                    )
                }
                return Unit
            }

            1 -> {
                value as y.g
                val compose = composer as i0.y_2
                val flags = (int as Number).toInt()
                if ((flags and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    // dc.b_2.a runs before content is cast below. If content is not
                    // CaptureDependencies, the exception is thrown after this call has already
                    // run.
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, compose, 0)
                    // content is wrapped in ActionButtonsContent with variant 0, and the wrapper
                    // goes through g8.c_2.p together with the composer and a fixed integer. The
                    // result is the fourth argument, next to the title "Surveys".
                    cn.a_2.d(
                        "Surveys",
                        null,
                        null,
                        g8.c_2.p(
                            compose,
                            -974255311,
                            ActionButtonsContent(
                                content as CaptureDependencies,
                                0,
                            ),
                        ),
                        compose,
                        3078,
                        6,
                    )
                }
                return Unit
            }

            2 -> {
                val padding =
                    value as x.x_2
                val compose = composer as i0.y_2
                var flags = (int as Number).toInt()
                val state =
                    content as i0.a2_2
                // The flags are completed only when both bits 1 and 2 are clear (mask 6). They get
                // 4 if compose.e(padding) is true and 2 if it is false. Example: flags 0 becomes 2
                // or 4; flags 2 or 4 stays as it is.
                if ((flags and 6) == 0) {
                    flags =
                        flags or
                            if (!compose.e(padding)) {
                                2
                            } else {
                                4
                            }
                }
                // Mask 19 checks bits 0, 1 and 4. Flags 16 plus 2 from the step above gives 18, so
                // compose.L() may run. Flags 16 plus 4 gives 20, which masks to 16, so the list is
                // emitted.
                if ((flags and 19) == 18 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    compose.R(5004770)
                    val it =
                        compose
                            .e(
                                state,
                            )
                    // compose.y() returns the value stored earlier. A new ah.c_2(16, state)
                    // replaces it through compose.d0 only when compose.e(state) is true or the
                    // stored value equals i0.i_2.a. Otherwise the stored object is reused.
                    var action = compose.y()
                    if (it ||
                        action == i0.i_2.a
                    ) {
                        action =
                            ah.c_2(
                                16,
                                state,
                            )
                        compose.d0(action)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val itemContent = action as Function1<Any?, Unit>
                    compose.p(false)
                    // flags shl 6 and 0x380 moves bits 1 to 3 up to bits 7 to 9 and drops every
                    // other bit. Example: flags 2 gives 128, flags 4 gives 256, and flags 18 gives
                    // 128.
                    dc.b_2.b(
                        flags shl 6 and 0x380,
                        251,
                        itemContent,
                        compose,
                        null,
                        null,
                        null,
                        null,
                        padding,
                        null,
                        false,
                    )
                }
                return Unit
            }

            3 -> {
                value as x.e0_2
                val compose = composer as i0.y_2
                val flags = (int as Number).toInt()
                val state =
                    content as i0.y0_2
                if ((flags and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    compose.R(5004770)
                    val it =
                        compose
                            .e(
                                state,
                            )
                    // Uses the same cache rule as slot 2, but keyed on content as i0.y0_2. The
                    // object built here is cj.m_2(state, 4).
                    var action = compose.y()
                    if (it ||
                        action == i0.i_2.a
                    ) {
                        action =
                            cj.m_2(
                                state,
                                4,
                            )
                        compose.d0(action)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onClick = action as Function0<Unit>
                    compose.p(false)
                    // WelcomeIntroFragment.welcomeStep is read each time this branch renders, so
                    // changes to it show on the next render.
                    f0.m0_2.a(
                        onClick,
                        null,
                        false,
                        null,
                        WelcomeIntroFragment.welcomeStep,
                        compose,
                        24576,
                    )
                }
                return Unit
            }

            4 -> {
                val modifier =
                    value as t0.j_2
                val compose = composer as i0.y_2
                (int as Number).toInt()
                val padding =
                    content as x.x_2
                compose.R(
                    1383748173,
                )
                // Only the second and fourth arguments to g8.c_2.H depend on layoutDirection.
                // padding.b and padding.d are passed as they are.
                val layoutDirection =
                    compose.i(
                        androidx.compose.ui.platform.a1_2.k,
                    ) as g2.j_2
                // This slot has no flag guard, so every call computes the result and returns it.
                // The int argument is only cast, which fails if it is not a Number.
                val result =
                    g8.c_2.H(
                        modifier,
                        padding.a(layoutDirection),
                        padding.b,
                        g8.c_2.m(padding, layoutDirection),
                        padding.d,
                    )
                compose
                    .p(false)
                return result
            }

            else -> {
                // value is cast only as a type check; the branch never reads it.
                value as x.o_2
                val compose = composer as i0.y_2
                val flags = (int as Number).toInt()
                if ((flags and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    // content must be a t1.b_2 and goes in as the first argument. The other
                    // arguments are fixed literals, apart from the composer.
                    t2_2.b(
                        content as t1.b_2,
                        null,
                        0L,
                        0L,
                        0L,
                        0L,
                        2,
                        false,
                        1,
                        null,
                        null,
                        null,
                        compose,
                        0,
                    )
                }
                return Unit
            }
        }
    }
}
