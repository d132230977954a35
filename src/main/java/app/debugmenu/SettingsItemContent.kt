/*
 * Renders one lazy list item for the given settings. It calls dc.b_2.a with default arguments,
 * then one section call chosen by variant: 0 calls o7.c_2.a, 1 calls hn.j0_2.b, 2 calls qm.g.a,
 * and any other value calls oc.b_2.a. Each branch first checks whether int masked with 17 equals
 * 16 and composer.w() is true. If so, only composer.L() runs and neither call is made.
 */
package app.debugmenu

import com.quaranix.postit.persistence.settings.Settings

/**
 * Lazy list item that shows a divider followed by one developer settings section, chosen by [variant].
 */
class SettingsItemContent(
    @JvmField val settings: Settings,
    @JvmField val variant: Int,
) : Function3<y.g, i0.y_2, Int, Unit> {
    override fun invoke(column: y.g, composer: i0.y_2, int: Int) {
        when (variant) {
            0 -> {
                if ((int and 17) == 16 && composer.w()) {
                    composer.L()
                } else {
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, composer, 0)
                    // The int flags are not forwarded. Every section call gets settings, the
                    // composer and 0.
                    o7.c_2.a(settings, composer, 0)
                }
            }
            1 -> {
                if ((int and 17) == 16 && composer.w()) {
                    composer.L()
                } else {
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, composer, 0)
                    hn.j0_2.b(settings, composer, 0)
                }
            }
            2 -> {
                if ((int and 17) == 16 && composer.w()) {
                    composer.L()
                } else {
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, composer, 0)
                    qm.g.a(settings, composer, 0)
                }
            }
            else -> {
                if ((int and 17) == 16 && composer.w()) {
                    composer.L()
                } else {
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, composer, 0)
                    oc.b_2.a(settings, composer, 0)
                }
            }
        }
    }
}
