/*
 * Builds one lazy list row. It calls dc.b_2.a, then lays out a box node inline whose only child is
 * an icon button. The box modifier is built from t0.h_2.o, the literal 16 and the current value of
 * row.a. Three values read with composer.i are written into the node. The click callback is a
 * DebugActionRunner2 around onClick, kept in the composer and rebuilt only when onClick changes.
 * After a non-skipped call, eg.b_2.t and one composer.p(false) end the sequence.
 */
package app.debugmenu

import com.google.android.gms.internal.measurement.ViewGeometry

/**
 * Lazy list item with a divider and a padded box holding a single icon button.
 */
class SettingsItemRowLambda(
    @JvmField val onClick: cj.a_2,
) : Function3<y.g, i0.y_2, Int, Unit> {
    override fun invoke(
        row: y.g,
        composer: i0.y_2,
        int: Int,
    ) {
        // The flags are completed from composer.e(row) only when bits 1 and 2 are both clear: 4 if
        // it returns true, 2 if false. Example: int 16 becomes 20 or 18.
        val changed = if ((int and 6) == 0) int or (if (composer.e(row)) 4 else 2) else int
        // Only a value that masks to 18 can return early. In the example, 18 returns if
        // composer.w() is true, while 20 masks to 16 and the row is built.
        if ((changed and 19) == 18 && composer.w()) {
            composer.L()
            return
        }
        dc.b_2.a(null, 0L, 0.0f, 0.0f, composer, 0)
        // row.a.value is read during this call and cast to g2.d_2. Its o field, times 1.0f, sizes
        // the modifier.
        val modifier =
            x.f0_2.g(
                g8.c_2.F(
                    t0.h_2.o,
                    16,
                ),
                (row.a.value as g2.d_2).o *
                    1.0f,
            )
        composer.R(733328855)
        val it =
            x.j_2.c(
                t0.a_2.o,
                false,
                composer,
            )
        composer.R(-1323940314)
        val case =
            composer
                .i(
                    androidx.compose.ui.platform.a1_2.e,
                ) as g2.b_2
        val property =
            composer
                .i(
                    androidx.compose.ui.platform.a1_2.k,
                ) as g2.j_2
        val item =
            composer
                .i(
                    androidx.compose.ui.platform.a1_2.o,
                ) as androidx.compose.ui.platform.z1_2
        val local = o1.b_2.b
        val materialized =
            tb.b_2.x(
                modifier,
            )
        // Emits the layout node inline: create or reuse it, then apply policy, density and direction.
        composer.U()
        if (composer.K) {
            composer.j(
                local,
            )
        } else {
            composer.f0()
        }
        composer.x = false
        i0.z_2.J(
            o1.b_2.e,
            composer,
            it,
        )
        i0.z_2.J(
            o1.b_2.d,
            composer,
            case,
        )
        i0.z_2.J(
            o1.b_2.f,
            composer,
            property,
        )
        materialized.invoke(
            eg.b_2
                .f(
                    composer,
                    item,
                    o1.b_2.g,
                    composer,
                    composer,
                ),
            composer,
            0,
        )
        composer.R(2058660585)
        composer.R(-2137368960)
        composer.R(5004770)
        // onClick is copied to a local so that the same reference is both checked by composer.e
        // and captured by DebugActionRunner2.
        val onClick = this.onClick
        val it2 =
            composer
                .e(
                    onClick,
                )
        var action2 = composer.y()
        // A new DebugActionRunner2(onClick, 0) is stored only when composer.e reports a change or
        // the stored value equals i0.i_2.a. Otherwise the runner built earlier is reused.
        if (it2 ||
            action2 == i0.i_2.a
        ) {
            action2 =
                DebugActionRunner2(
                    onClick,
                    0,
                )
            composer.d0(action2)
        }
        @Suppress("UNCHECKED_CAST")
        val clickAction = action2 as Function0<Unit>
        composer.p(false)
        // The cached runner is the first argument. DeveloperSettingsComposables.iconButtonContent
        // is the fourth, and 805306368 and 508 are fixed literals.
        ViewGeometry.c(
            clickAction,
            x.e_2(t0.a_2.q, false),
            null,
            DeveloperSettingsComposables.iconButtonContent,
            composer,
            805306368,
            508,
        )
        // Runs on every call that got past the early return, after the button has been emitted.
        eg.b_2.t(composer, false, false, true, false)
        composer.p(false)
    }
}
