/*
 * Animated-visibility content that draws an Indicators.Indicator with null, zero and zero-float
 * arguments. Both kind values, and so both companion instances, make the same call and ignore the
 * scope and change bits.
 */
package app.dialog

import animation.AnimatedVisibilityScope

import indicators.Indicators

import runtime.ExportTarget

class AnimatedVisibilityContent(@JvmField val kind: Int):
  Function3<AnimatedVisibilityScope, ExportTarget, Int, Unit> {
  override fun invoke(
    scope: AnimatedVisibilityScope, composer: ExportTarget, changed: Int
  ): Unit = when(kind) {
    0 -> {
      Indicators.Indicator(
        null, 0L, 0f, 0f, composer, 0
      )
    }
    else -> {
      Indicators.Indicator(
        null, 0L, 0f, 0f, composer, 0
      )
    }
  }

  companion object {
    @JvmField val contentDefault = AnimatedVisibilityContent(0)
    @JvmField val contentAlt = AnimatedVisibilityContent(1)
  }
}
