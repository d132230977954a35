// Kinds 1-4 of ResizePropertyAccessor (NoteResizeView's outline, stripes, dashes and wings): they read fields of
// another version of NoteResizeView than the one in the tree; kind 0 (StripedDrawable) is in ResizePropertyAccessor.
package app.notes.ui

import com.quaranix.postit.feature.noteeditor.resize.NoteResizeView
import app.content.s_2

/**
 * Animatable float values of [StripedDrawable] and [NoteResizeView]; [kind] selects which one.
 */
class ResizePropertyAccessorRest(val kind: Int) : s_2<Any>() {
  /**
   * Returns the value for the kind: 0 is the drawable's lineSpacing, 1 outlineSizeDivisor, 2 the
   * view's size, 3 dashesSizeDivisor, and any other kind wingsSizeDivisor. A target of the wrong
   * class throws ClassCastException.
   */
  override fun w(`object`: Any): Float {
    return when (kind) {
      DRAWABLE_KIND -> (`object` as StripedDrawable).lineSpacing
      OUTLINE_KIND -> (`object` as NoteResizeView).outlineSizeDivisor
      STRIPES_KIND -> (`object` as NoteResizeView).size
      DASHES_KIND -> (`object` as NoteResizeView).dashesSizeDivisor
      else -> (`object` as NoteResizeView).wingsSizeDivisor
    }
  }

  override fun E(`object`: Any, value: Float) {
    when (kind) {
      DRAWABLE_KIND -> {
        val drawable = `object` as StripedDrawable
        // Each branch writes only when the value differs, so setting the same value again causes
        // no invalidation.
        if (drawable.lineSpacing != value) {
          drawable.lineSpacing = value
          drawable.invalidateSelf()
        }
      }
      OUTLINE_KIND -> {
        val view = `object` as NoteResizeView
        if (view.outlineSizeDivisor != value) {
          view.outlineSizeDivisor = value
          // For NoteResizeView targets, isDirty is raised before invalidate(), so the flag is
          // already set when the redraw is requested; the drawable only calls invalidateSelf().
          view.isDirty = true
          view.invalidate()
        }
      }
      STRIPES_KIND -> {
        val view = `object` as NoteResizeView
        if (view.size != value) {
          view.size = value
          view.isDirty = true
          view.invalidate()
        }
      }
      DASHES_KIND -> {
        val view = `object` as NoteResizeView
        if (view.dashesSizeDivisor != value) {
          view.dashesSizeDivisor = value
          view.isDirty = true
          view.invalidate()
        }
      }
      else -> {
        val view = `object` as NoteResizeView
        if (view.wingsSizeDivisor != value) {
          view.wingsSizeDivisor = value
          view.isDirty = true
          view.invalidate()
        }
      }
    }
  }

  companion object {
    /**
     * These kind numbers are shared by w and E. The wings kind has no constant, and any value
     * above 3 selects it.
     */
    private const val DRAWABLE_KIND = 0
    private const val OUTLINE_KIND = 1
    private const val STRIPES_KIND = 2
    private const val DASHES_KIND = 3

    /**
     * Only the drawable kind is exposed as a ready shared instance.
     */
    @JvmField
    val DRAWABLE_PROPERTY = ResizePropertyAccessor(DRAWABLE_KIND)
  }
}
