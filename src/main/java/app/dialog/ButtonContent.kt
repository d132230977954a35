/*
 * Wraps a composable and runs it with zero change bits; kind does not change the behaviour.
 */
package app.dialog

import foundation.CanvasRenderer
import runtime.ExportTarget

class ButtonContent(
  @JvmField val content: Function2<ExportTarget, Int, Unit>,
  @JvmField val kind: Int
): Function3<CanvasRenderer, ExportTarget, Int, Unit> {
  override fun invoke(scope: CanvasRenderer, composer: ExportTarget, changed: Int): Unit = when(kind) {
    0 -> {
      // The call is skipped only when bit 4 of changed is set, bit 0 is clear and the composer
      // allows skipping.
      if((changed and 0x11) != 16 || !composer.skipping) {
        content(composer, 0)
      } else composer.skipToGroupEnd()
    }
    else -> {
      if((changed and 0x11) != 16 || !composer.skipping) {
        content(composer, 0)
      } else composer.skipToGroupEnd()
    }
  }
}
