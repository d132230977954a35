/*
 * A square logo image that springs down to 0.8 while pressed and back to 1 when released, with a
 * haptic tick on each change. Clickability follows alpha, and jumping drawable state snaps the
 * spring straight to its target.
 */
package com.quaranix.postit.common.ui

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import app.ui2.PointOrLogoProperty
import app.ui2.SafeVibratorCompat
import app.ui3.SquareImageView
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import haptics.VibratorCompat

class ClickableLogoView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : SquareImageView(
  context,
  attrs,
  0,
) {
  /**
   * Samsung devices on API 27 get SafeVibratorCompat; the !! throws if no Vibrator service exists.
   */
  private val haptics: VibratorCompat = ContextCompat.getSystemService(context, Vibrator::class.java)!!.let {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && Build.MANUFACTURER.equals(
            "samsung",
            ignoreCase = true,
          )
    ) {
      SafeVibratorCompat(25, it)
    } else {
      VibratorCompat(25, it)
    }
  }

  override fun jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState()
    pressAnimator.skipToEnd()
  }

  override fun setAlpha(alpha: Float) {
    super.setAlpha(alpha)
    // Any alpha below 1, such as 0.5 mid-fade, makes it unclickable, and so does having no click
    // listener.
    isClickable = hasOnClickListeners() && alpha >= 1f
  }

  override fun setPressed(pressed: Boolean) {
    // Repeated calls with the same state are ignored, so haptics and the spring fire only on real
    // changes.
    if (isPressed == pressed) return
    super.setPressed(pressed)
    if (pressed) {
      haptics.vibrate()
      pressAnimator.animateToFinalPosition(0.8f)
    } else {
      haptics.vibrate(VibrationEffect.MAX_AMPLITUDE)
      pressAnimator.animateToFinalPosition(1f)
    }
  }

  private val pressAnimator = SpringAnimation(this, PointOrLogoProperty(2)).apply {
    setMinimumVisibleChange(0.002f)
    spring = SpringForce().apply {
      // A damping ratio under 1 lets the scale overshoot and bounce.
      dampingRatio = 0.5f
      stiffness = 1500f
    }
  }

  init {
    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    scaleType = ImageView.ScaleType.FIT_CENTER
  }
}
