/*
 * Provides seventeen shared content blocks, one for each screen code from 0 to 16, as companion
 * constants. Each block casts an untyped receiver, composer and flags argument on entry. Codes 0,
 * 1, 6, 8, 9, 11, 12, 13, 14 and 16 take a Settings receiver and call their section with no skip
 * check. Codes 2, 3, 4, 5, 7, 10 and 15 use the guard of flags masked with 17 equal to 16 together
 * with compose.w(). Code 6 also builds a preview record stamped with a time computed on each call.
 * Every path returns Unit.
 */
package app.debugmenu

import com.quaranix.postit.persistence.settings.Settings

import ui.layout.t2_2

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.time.temporal.Temporal
import java.util.Locale

/**
 * Composable content blocks of the developer settings screens, selected by [screen].
 */
class SettingsScreenLambda2(
    @JvmField val screen: Int,
) : Function3<Any?, Any?, Any?, Any> {
    override fun invoke(
        receiver: Any?,
        composer: Any?,
        changed: Any?,
    ): Any {
        // config is read on every call, but only screens 6 and 13 pass it on.
        val config = DeveloperSettingsConfig.ALL_ENABLED
        // Codes outside 0 to 15, such as 16 or a negative value, take the else branch.
        when (screen) {
            0 -> {
                receiver as Settings
                val compose = composer as i0.y_2
                (changed as Number).toInt()
                h8.j_2.b(0, compose)
            }
            1 -> {
                val settings = receiver as Settings
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                // int2 and 14 keeps only bits 1 to 3 of the flags. Example: 23 becomes 6.
                hn.j0_2.b(settings, compose, int2 and 14)
            }
            2 -> {
                receiver as x.e0_2
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                if ((int2 and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    // The third argument is read from the composer through f0.f_2.a on each
                    // render, so it follows whatever that value holds at that time.
                    t2_2.c(
                        "Disable Engineering Mode",
                        null,
                        ((compose.i(f0.f_2.a) as f0.d_2).g.value as y0.p_2).a,
                        0L,
                        y1.o_2.v,
                        0L,
                        e2.c_2(3),
                        0L,
                        0,
                        false,
                        0,
                        null,
                        null,
                        compose,
                        196614,
                        0,
                        64986,
                    )
                }
            }
            3 -> {
                receiver as y.g
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                if ((int2 and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, compose, 0)
                    h8.j_2.b(0, compose)
                }
            }
            4 -> {
                receiver as y.g
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                if ((int2 and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, compose, 0)
                    tb.b_2.c(0, compose)
                }
            }
            5 -> {
                receiver as y.g
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                if ((int2 and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, compose, 0)
                    zf.s_2.c(0, compose)
                }
            }
            6 -> {
                val settings = receiver as Settings
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                // Instant.now() is called on each render, so every render of this screen gets a
                // new buildTime.
                val instant = Instant.now()
                var temporal: Temporal = instant
                // The duration comes from tb.b_2.L(10, tp.c_2.MINUTES), converted by tp.a_2.j.
                val duration = tp.a_2.j(tb.b_2.L(10, tp.c_2.MINUTES))
                // This throws before anything is composed, so the screen emits nothing in this
                // case.
                if (tp.a_2.e(duration)) {
                    throw IllegalArgumentException("You cannot add infinite values")
                }
                // Adds the duration in two steps: whole seconds first, then the remaining nanoseconds.
                if (tp.a_2.g(duration, tp.c_2.NANOSECONDS) != 0.0) {
                    // Instant.plus returns a new Instant, so instant itself is never changed. If
                    // the nanosecond check gives 0.0, temporal stays equal to instant.
                    val withSeconds: Temporal = instant.plus(tp.a_2.h(duration, tp.c_2.SECONDS), ChronoUnit.SECONDS)
                    // When the low bit of duration is set, the shifted value is multiplied by
                    // 1,000,000, saturating above 9223372036854 and below -9223372036854 so the
                    // product cannot overflow. Example: duration 7 shifts to 3 and is odd, giving
                    // 3,000,000; duration 6 gives 3 unchanged.
                    var nanos = duration shr 1
                    if ((duration.toInt() and 1) != 0) {
                        nanos = if (nanos > 9223372036854L) {
                            Long.MAX_VALUE
                        } else if (nanos < -9223372036854L) {
                            Long.MIN_VALUE
                        } else {
                            nanos * 1000000L
                        }
                    }
                    // Only the remainder modulo 1,000,000,000 is added, and it keeps the sign of
                    // nanos. Example: 1,500,000,000 adds 500,000,000, and Long.MAX_VALUE adds
                    // 854,775,807.
                    temporal = withSeconds.plus(nanos % 1000000000, ChronoUnit.NANOS)
                }
                // Both paths leave temporal holding an Instant, so this cast holds.
                val buildTime = temporal as Instant
                val locales = j5.r_2.K(Locale.US)
                // Apart from buildTime and the list that j5.r_2.K builds from Locale.US, every
                // field of the hf.b_2 record is a literal. The flags become (int2 shl 6 and 0x380)
                // or 0x30. Example: int2 2 gives 128 or 48, which is 176.
                j5.r_2.a(
                    hf.b_2(
                        "com.example.notes.preview",
                        "Post-it®",
                        "x.y.z",
                        "-preview",
                        4711,
                        "deadd00d",
                        "main",
                        "preview",
                        buildTime,
                        locales,
                    ),
                    config,
                    settings,
                    compose,
                    int2 shl 6 and 0x380 or 0x30,
                )
            }
            7 -> {
                receiver as y.g
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                if ((int2 and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, compose, 0)
                    r5.f_2.a(0, compose)
                }
            }
            8 -> {
                val settings = receiver as Settings
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                o7.c_2.a(settings, compose, int2 and 14)
            }
            9 -> {
                val settings = receiver as Settings
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                oc.b_2.a(settings, compose, int2 and 14)
            }
            10 -> {
                receiver as x.e0_2
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                if ((int2 and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                } else {
                    // Unlike screen 2, every style argument after the text is a default literal.
                    // Only the text "RESET" and the composer vary.
                    t2_2.c(
                        "RESET",
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        null,
                        null,
                        compose,
                        6,
                        0,
                        65534,
                    )
                }
            }
            11 -> {
                val settings = receiver as Settings
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                qm.g.a(settings, compose, int2 and 14)
            }
            12 -> {
                receiver as Settings
                val compose = composer as i0.y_2
                (changed as Number).toInt()
                r5.f_2.a(
                    0,
                    compose,
                )
            }
            13 -> {
                val settings = receiver as Settings
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                // int2 and 14 keeps bits 1 to 3, then 48 is ORed in. Example: int2 6 gives 54, and
                // int2 0 gives 48.
                r8.w_2.b(
                    settings,
                    config,
                    compose,
                    int2 and 14 or 48,
                )
            }
            14 -> {
                receiver as Settings
                val compose = composer as i0.y_2
                (changed as Number).toInt()
                tb.b_2.c(0, compose)
            }
            15 -> {
                receiver as x.e0_2
                val compose = composer as i0.y_2
                val int2 = (changed as Number).toInt()
                // When the guard does not hold, this screen emits nothing; compose.L() is its only
                // possible call.
                if ((int2 and 17) == 16 &&
                    compose.w()
                ) {
                    compose.L()
                }
            }
            else -> {
                receiver as Settings
                val compose = composer as i0.y_2
                (changed as Number).toInt()
                zf.s_2.c(0, compose)
            }
        }
        return Unit
    }

    /**
     * Each constant wraps one fixed code, so callers share these instances. FALLBACK_SCREEN's code
     * 16 reaches the else branch, as any other unlisted code would.
     */
    companion object {
        @JvmField
        val HOME_SCREEN = SettingsScreenLambda2(0)

        @JvmField
        val DEBUG_SCREEN = SettingsScreenLambda2(1)

        @JvmField
        val ENGINEERING_SCREEN = SettingsScreenLambda2(2)

        @JvmField
        val ITEM_SCREEN = SettingsScreenLambda2(3)

        @JvmField
        val LIST_ITEM_SCREEN = SettingsScreenLambda2(4)

        @JvmField
        val SURVEY_SCREEN = SettingsScreenLambda2(5)

        @JvmField
        val PREVIEW_SCREEN = SettingsScreenLambda2(6)

        @JvmField
        val ENGINE_ITEM_SCREEN = SettingsScreenLambda2(7)

        @JvmField
        val SETTINGS_ITEM_SCREEN = SettingsScreenLambda2(8)

        @JvmField
        val DEVELOPER_ITEM_SCREEN = SettingsScreenLambda2(9)

        @JvmField
        val RESET_SCREEN = SettingsScreenLambda2(10)

        @JvmField
        val ENGINEERING_ITEM_SCREEN = SettingsScreenLambda2(11)

        @JvmField
        val SETTINGS_PANEL_SCREEN = SettingsScreenLambda2(12)

        @JvmField
        val DEBUG_PANEL_SCREEN = SettingsScreenLambda2(13)

        @JvmField
        val THEME_SCREEN = SettingsScreenLambda2(14)

        @JvmField
        val SWIPE_DISMISS_SCREEN = SettingsScreenLambda2(15)

        @JvmField
        val FALLBACK_SCREEN = SettingsScreenLambda2(16)
    }
}
