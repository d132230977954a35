/*
 * Lets the user set the note editor's brush size with a slider and two tappable min/max indicator
 * views, for two brush modes with different size ranges. The slider works on a value from 0 to 1.
 * applySliderValue maps that value to a size and writes it to the editor view model's undoRedo and
 * to settings. refreshIndicators reads the current size back, normalizes it against the mode's
 * range and scales the indicators to that range. brushMode picks which size is in play, and every
 * path into the view model needs the view attached to a tree that has a ViewModelStoreOwner.
 */
package com.quaranix.postit.feature.noteeditor

import android.content.Context
import android.graphics.drawable.ScaleDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.ui.binding.MultiViewBinding
import com.google.android.material.slider.Slider
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.updateNoAwait
import app.noteeditor.AbstractParcelable
import app.noteeditor.BrushSizeClickListener
import app.noteeditor.CharcoalNoteColor
import app.noteeditor.NoColorNoteColor
import app.noteeditor.NoteEditorViewModel
import app.noteeditor.SettingsUpdater
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.transition.TransitionManager
import androidx.viewbinding.ViewBindings
import app.debugmenu.SliderListener
import app.support2.SupportUtils

class BrushSizeSlider(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

  /**
   * Resolved on first use from the view tree owner, so it throws if read before the view is
   * attached. It is shared by applySliderValue and refreshIndicators.
   */
  private val settingsLazy = lazy { ViewModelProvider(findViewTreeViewModelStoreOwner()!!)[NoteEditorViewModel::class.java] }
  @JvmField
  val binding: MultiViewBinding

  /**
   * Set to CharcoalNoteColor in init, so the small range and brushSize apply until it becomes
   * NoColorNoteColor. Null makes refreshIndicators do nothing.
   */
  var brushMode: AbstractParcelable? = null

  init {
    LayoutInflater.from(context)
      .inflate(R.layout.view_brush_slider, this)

    val layout = this
    // Each required child is looked up by ID, and a missing one fails at once with its resource
    // name.
    val slider = ViewBindings.findChildViewById<View>(layout, R.id.slider_brush) as Slider?
      ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.slider_brush))
    val maxIndicator: View = ViewBindings.findChildViewById<View>(layout, R.id.view_max_brush_indicator)
      ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.view_max_brush_indicator))
    val minIndicator: View = ViewBindings.findChildViewById<View>(layout, R.id.view_min_brush_indicator)
      ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.view_min_brush_indicator))
    // Later code reads primaryView as the Slider, secondaryView as the max indicator and
    // tertiaryView as the min indicator.
    binding = MultiViewBinding(layout, slider, maxIndicator, minIndicator, 4)

    brushMode = CharcoalNoteColor

    val sliderListener = SliderListener(1, this)

    // Center horizontal / vertical the indicators
    when (layout.orientation) {
      HORIZONTAL -> {
        layout.gravity = Gravity.CENTER_VERTICAL
      }

      VERTICAL -> {
        layout.gravity = Gravity.CENTER_HORIZONTAL
      }
    }

    minIndicator.setOnClickListener(BrushSizeClickListener(this, 0))
    maxIndicator.setOnClickListener(BrushSizeClickListener(this, 1))
    slider.addOnChangeListener(sliderListener)
  }

  fun setVisibilityAnimated(v: Int, animated: Boolean) {
    // Returning when nothing changes avoids starting a transition that has nothing to animate.
    if (visibility == v) return

    if (!animated) {
      visibility = v
      return
    }

    // The delayed transition starts on the parent so the visibility change animates. With no
    // ViewGroup parent the change is applied directly.
    val vg = parent as? ViewGroup
    vg?.let {
      TransitionManager.beginDelayedTransition(it, null)
    }
    visibility = v
  }

  fun applySliderValue(sliderValue: Float) {
    // NoColorNoteColor mode sets strokeWidth, with lerp bounds matching brushRangeLarge, and
    // stores it under settings key 0. Other modes set brushSize, with bounds matching
    // brushRangeSmall, under key 1.
    if (brushMode is NoColorNoteColor) {
      val newSize = SupportUtils.lerp(45f, 10f, sliderValue, 10f)
      val noteEditorViewModel = settingsLazy.value as NoteEditorViewModel
      noteEditorViewModel.undoRedo.strokeWidth = newSize
      noteEditorViewModel.settingsRepository.updateNoAwait(SettingsUpdater(0, newSize))
    } else {
      val newSize = SupportUtils.lerp(10f, 2.5f, sliderValue, 2.5f)
      val noteEditorViewModel = settingsLazy.value as NoteEditorViewModel
      noteEditorViewModel.undoRedo.brushSize = newSize
      noteEditorViewModel.settingsRepository.updateNoAwait(SettingsUpdater(1, newSize))
    }
  }

  fun updateSliderAndIndicators(sizePx: Float, range: ClosedFloatingPointRange<Float>) {
    val minSize = range.start
    val maxSize = range.endInclusive

    // Clamps the size into the range, then normalizes it to 0..1. Example: 20 in 10..45 gives (20
    // − 10) / 35 ≈ 0.286, and 50 clamps to 45 and gives 1.
    val normalizedValue = (sizePx.coerceAtLeast(minSize).coerceAtMost(maxSize) - minSize) / (maxSize - minSize)

    (binding.primaryView as Slider).value = normalizedValue

    val minImageView = binding.tertiaryView
    val maxImageView = binding.secondaryView

    // Scale the min & max indicators to the bounds of the range
    val minImageDrawable = minImageView.background as ScaleDrawable
    // The level is size / 50 × 10000, clamped to 1..10000, which is the ScaleDrawable level range;
    // level 0 would draw nothing. Example: the range 2.5..10 gives levels 500 and 2000, and 10..45
    // gives 2000 and 9000.
    val minDp = minSize / 50f
    minImageDrawable.level = ((minDp * 10000f).toInt()).coerceAtLeast(1).coerceAtMost(10000)

    val maxImageDrawable = maxImageView.background as ScaleDrawable
    val maxDp = maxSize / 50f
    maxImageDrawable.level = ((maxDp * 10000f).toInt()).coerceAtLeast(1).coerceAtMost(10000)

  }


  fun refreshIndicators() {
    val mode = brushMode
    if (mode == null) return
    val noteEditorViewModel = settingsLazy.value as NoteEditorViewModel

    // Nothing is pushed to the slider until the undo stack holds a state, and a hidden slider is
    // left as it is.
    if (noteEditorViewModel.undoRedo.stateStack.isEmpty()) return
    if (visibility != VISIBLE) return

    if (mode is NoColorNoteColor) {
      updateSliderAndIndicators(noteEditorViewModel.undoRedo.strokeWidth, brushRangeLarge)
    } else {
      updateSliderAndIndicators(noteEditorViewModel.undoRedo.brushSize, brushRangeSmall)
    }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)

    // Stretch the slider across the parent's height and center it
    val indicator = binding.primaryView as Slider
    // Applies only when the slider sits in a FrameLayout. Its width becomes the parent's height,
    // and both margins become −height/2 + slider width/2 so it stays centered. Example: a parent
    // 400 tall and a slider 48 wide give width 400 and margins −176.
    val indicatorParent = indicator.parent
    if (indicatorParent is FrameLayout) {
      val indicatorLayoutParams = indicator.layoutParams as FrameLayout.LayoutParams
      indicatorLayoutParams.width = indicatorParent.height
      indicatorLayoutParams.marginStart = (-indicatorParent.height / 2) + indicator.width / 2
      indicatorLayoutParams.marginEnd = (-indicatorParent.height / 2) + indicator.width / 2
      indicator.layoutParams = indicatorLayoutParams
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)

    // Size changes rerun refreshIndicators, which still returns early while the view is hidden or
    // before any undo state exists.
    refreshIndicators()
  }

  companion object {
    // Size ranges for the two brush modes
    private val brushRangeLarge = 10f..45f
    private val brushRangeSmall = 2.5f..10f
  }
}
