/*
 * Composable entry points for an alert dialog, written in the composer's explicit form with group
 * keys and change bits. AlertDialog works out which parameters changed, fills defaulted ones from
 * theme locals, and passes its DialogState and a body lambda to AlertDialogContent. DialogSurface
 * does the same without defaults and calls c5_2.a. When nothing changed and the composer allows
 * skipping, each skips to its group end instead. Both finish by storing a restarter object on the
 * scope returned by endRestartGroup, while ButtonLabel wraps a label in a composable lambda inside
 * a replaceable group.
 */
package app.dialog

import com.google.android.gms.internal.measurement.c5_2

import components.LabelContent

import compose.Await

import foundation.PaddingValues

import graphics.Shape

import lambda.Action

import material.ColorProvider
import material.ColorScheme
import material.ColorSpec
import material.ColorTokens

import popup.AlertDialogContent

import runtime.ExportTarget

import app.insets.Dimens

import ui.Modifier

import window.DialogState

object AlertDialogs {
  @JvmField val DialogPadding = PaddingValues(24f, 18f, 24f, 8f)
  @JvmField val DialogButtonPadding = Await.paddingValues(24f, 0f, 24f, 28f, 2)

  // changed, changed1 and defaults carry the composer's per-parameter change and default bits
  @JvmStatic
  fun AlertDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier?,
    header: Function2<ExportTarget, Int, Unit>?,
    title: Function2<ExportTarget, Int, Unit>?,
    scrim: Function2<ExportTarget, Int, Unit>?,
    content: Function2<ExportTarget, Int, Unit>?,
    shape: Shape?,
    backgroundColor: Long,
    contentColor: Long,
    elevation: Float,
    state: DialogState?,
    footer: Function2<ExportTarget, Int, Unit>?, composer: ExportTarget, changed: Int,
    changed1: Int, defaults: Int
  ) {
    // The integer is the group key, and this group is closed by endRestartGroup at the end of the
    // method.
    composer.startGroup(2133971417)
    var modifier0 = modifier
    var title0 = title
    var scrim0 = scrim
    var shape0 = shape
    var backgroundColor0 = backgroundColor
    var contentColor0 = contentColor
    var elevation0 = elevation
    var state0 = state
    var footer0 = footer
    // Each parameter owns a slot of bits in dirty. When the caller supplied no bits for it,
    // composer.changed decides between the higher 'changed' bit and the lower 'same' bit, e.g. 4
    // or 2 for onDismissRequest.
    var dirty = changed
    if((changed and 6) == 0)
      dirty = dirty or if(composer.changed(onDismissRequest)) 4 else 2
    // A defaulted parameter gets both bits of its slot set without any comparison.
    if((defaults and 2) != 0) dirty = dirty or 48
    else if((changed and 0x30) == 0)
      dirty = dirty or if(composer.changed(modifier)) 32 else 16
    dirty = dirty or 0x180
    if((changed and 0xc00) == 0) dirty = dirty or if(composer.changed(header)) 0x800 else 1024
    if((defaults and 16) != 0) dirty = dirty or 0x6000
    else if((changed and 0x6000) == 0)
      dirty = dirty or if(composer.changed(title)) 0x4000 else 0x2000
    if((defaults and 32) != 0) dirty = dirty or 196608
    else if((changed and 196608) == 0)
      dirty = dirty or if(composer.changed(scrim)) 0x20000 else 0x10000
    if((changed and 1572864) == 0)
      dirty = dirty or if(composer.changed(content)) 0x100000 else 0x80000
    if((defaults and 128) != 0) dirty = dirty or 12582912
    else if((changed and 12582912) == 0)
      dirty = dirty or if(composer.changed(null)) 8388608 else 4194304
    if((changed and 100663296) == 0) dirty = dirty or 33554432
    if((changed and 805306368) == 0) dirty = dirty or 268435456
    var dirty1 = changed1 or 434
    if((defaults and 8192) != 0)
      dirty1 = 3506
    else if((changed1 and 3072) == 0)
      dirty1 = dirty1 or if(composer.changed(footer)) 2048 else 1024
    // 306783379 selects bit 0 and the lowest bit of each three-bit slot. The body is skipped only
    // when all those slot bits are set, bit 0 is clear, dirty1 passes the same test under 1171,
    // and the composer reports skipping.
    if((dirty and 306783379) != 306783378 || (dirty1 and 1171) != 1170
      || !composer.skipping) {
      composer.startDefaults()
      var flags: Int
      // With bit 0 of changed set and defaults still valid, the default block is passed over and
      // every parameter keeps its incoming value.
      if((changed and 1) != 0 && !composer.defaultsInvalid) {
        composer.skipToGroupEnd()
        // This clears bits 25 through 30 of dirty, and only the low three bits are read below.
        flags = dirty and 0x81ffffff.toInt()
      } else {
        if((defaults and 2) != 0) modifier0 = Modifier
        if((defaults and 16) != 0) title0 = null
        if((defaults and 32) != 0) scrim0 = null
        // Theme shape, colours, elevation and a fresh DialogState are only applied on this path,
        // and only for parameters whose default bit is set.
        val themeShape = (composer.consume(ColorProvider.localShapes) as ColorScheme).dialogShape
        if((defaults and 256) != 0) backgroundColor0 = (composer.consume(ColorTokens.localColors) as ColorSpec).containerColor()
        flags = dirty and 0x81ffffff.toInt()
        // This reads backgroundColor0, which by now may already hold the theme container colour,
        // so the background default must be resolved first.
        if((defaults and 512) != 0) contentColor0 = ColorTokens.contentColorFor(backgroundColor0, composer)
        if((defaults and 1024) != 0) elevation0 = Dimens.dialogElevation
        if((defaults and 2048) != 0) state0 = DialogState()
        if((defaults and 8192) != 0) footer0 = null
        if((defaults and 128) != 0) shape0 = themeShape
      }
      composer.endDefaults()
      // Only onDismissRequest's change bits (flags and 14) are forwarded, combined with the
      // constant 0x1b0.
      AlertDialogContent(
        onDismissRequest, state0,
        Await.composableLambda(
          composer, -814497502,
          AlertDialogBody(
            scrim0, content, modifier0, header, title0, footer0,
            shape0, backgroundColor0, contentColor0, elevation0
          )
        ), composer,
        (flags and 14) or 0x1b0
      )
    } else composer.skipToGroupEnd()
    // endRestartGroup may return null; otherwise the restarter captures the resolved parameter
    // values together with the original changed, changed1 and defaults.
    val scope = composer.endRestartGroup()
    if(scope != null) {
      scope.updateBlock = AlertDialogRestarter(
        onDismissRequest, modifier0, header, title0, scrim0, content,
        shape0, backgroundColor0, contentColor0, elevation0,
        state0, footer0, changed, changed1, defaults
      )
    }
  }

  /**
   * Uses the same change-bit scheme as AlertDialog but with no defaults. The body lambda is built
   * from the slot contents and passed, with the other parameters, to c5_2.a.
   */
  @JvmStatic
  fun DialogSurface(
    modifier: Modifier?, header: Function2<ExportTarget, Int, Unit>?,
    title: Function2<ExportTarget, Int, Unit>?,
    scrim: Function2<ExportTarget, Int, Unit>?,
    content: Function2<ExportTarget, Int, Unit>?,
    footer: Function2<ExportTarget, Int, Unit>?,
    shape: Shape?, backgroundColor: Long, contentColor: Long, elevation: Float,
    composer: ExportTarget, changed: Int
  ) {
    composer.startGroup(355663791)
    var dirty = changed
    if((changed and 6) == 0) dirty = dirty or if(composer.changed(modifier)) 4 else 2
    if((changed and 0x30) == 0) dirty = dirty or if(composer.changed(header)) 32 else 16
    if((changed and 0x180) == 0) dirty = dirty or if(composer.changed(title)) 256 else 128
    if((changed and 0xc00) == 0) dirty = dirty or if(composer.changed(scrim)) 0x800 else 1024
    if((changed and 0x6000) == 0) dirty = dirty or if(composer.changed(content)) 0x4000 else 0x2000
    if((changed and 196608) == 0) dirty = dirty or if(composer.changed(footer)) 0x20000 else 0x10000
    // Shape and both colours are compared on every call, whatever bits the caller passed for them.
    dirty = dirty or (if(composer.changed(shape)) 1048576 else 524288) or
      (if(composer.changed(backgroundColor)) 8388608 else 4194304) or
      (if(composer.changed(contentColor)) 67108864 else 33554432)
    if((changed and 805306368) == 0) dirty = dirty or if(composer.changed(elevation)) 536870912 else 268435456
    if((dirty and 306783379) != 306783378 || !composer.skipping) {
      val body = Await.composableLambda(composer, 1915435692, DialogSurfaceBody(header, title, scrim, content, footer))
      // Repacks the slots for c5_2.a. Modifier's bits 1–3 stay in place, the shape and colour
      // slots at bits 19–27 move down 15 to bits 4–12, elevation's bits 28–30 move down 12 to bits
      // 16–18, and 0x180000 is added as a constant.
      val shifted = dirty shr 15
      c5_2.a(
        modifier, shape, backgroundColor, contentColor, elevation, body,
        composer, ((dirty shr 12) and 0x70000) or (dirty and 14) or 0x180000 or (shifted and 0x70) or (shifted and 0x380) or (shifted and 0x1c00),
        16
      )
    } else composer.skipToGroupEnd()
    val scope = composer.endRestartGroup()
    if(scope != null) {
      scope.updateBlock = DialogSurfaceRestarter(
        modifier, header, title, scrim, content, footer,
        shape, backgroundColor, contentColor, elevation, changed
      )
    }
  }

  @JvmStatic
  fun ButtonLabel(
    content: Function2<ExportTarget, Int, Unit>?,
    text: String?, composer: ExportTarget
  ): Action {
    // Builds the lambda without invoking it, so the caller decides when the label content runs.
    composer.startReplaceableGroup(-1088450414)
    val lambda: Action = Await.composableLambda(
      composer, 1147517167, LabelContent(Modifier, text, content, 2)
    )
    composer.endReplaceableGroup(false)
    return lambda
  }
}
