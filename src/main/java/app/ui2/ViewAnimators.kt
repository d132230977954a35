/*
 * Holds the animators for one view. Spring pairs for scale and translation and a timed rotation
 * animator are built on first request and cached, while the highlight and reset springs are never
 * assigned in this class. finishAnimations and cancelAnimations act on whichever animators exist
 * and leave absent ones untouched.
 */
package app.ui2

import android.util.FloatProperty
import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import app.support.AppUtils.Companion.cancelIfStarted
import app.support.AppUtils.Companion.endIfStarted

class ViewAnimators(val target: View) {
	private var primaryAnimators: DualSpringAnimator? = null
	private var secondaryAnimators: DualSpringAnimator? = null
	var highlightAnimator: SpringAnimator? = null
	private var rotationAnimator: SmoothValueAnimator? = null
	var resetAnimator: SpringAnimator? = null
	/**
	 * The field is read into a local so the null check and smart cast hold; the pair drives
	 * SCALE_X and SCALE_Y together.
	 */
	fun getPrimaryAnimators(): DualSpringAnimator {
		var primaryAnimators = primaryAnimators
		if (primaryAnimators == null) {
			val specA = DynamicAnimation.SCALE_X
			val specB = DynamicAnimation.SCALE_Y
			primaryAnimators =
				DualSpringAnimator(target, specA, specB)
			this.primaryAnimators = primaryAnimators
		}
		return primaryAnimators
	}
	fun getSecondaryAnimators(): DualSpringAnimator {
		var secondaryAnimators = secondaryAnimators
		if (secondaryAnimators == null) {
			val specA = DynamicAnimation.TRANSLATION_X
			val specB = DynamicAnimation.TRANSLATION_Y
			secondaryAnimators =
				DualSpringAnimator(target, specA, specB)
			this.secondaryAnimators = secondaryAnimators
		}
		return secondaryAnimators
	}
	fun getRotationAnimator(): SmoothValueAnimator {
		var rotationAnimator = rotationAnimator
		if (rotationAnimator == null) {
			rotationAnimator = SmoothValueAnimator(target, @Suppress("UNCHECKED_CAST") (Interpolators.ALPHA as FloatProperty<Any?>))
			rotationAnimator.also {
				// The duration is the platform's short animation time, read as milliseconds.
				it.duration = target.resources.getInteger(
					android.R.integer.config_shortAnimTime,
				).toLong()
				this.rotationAnimator = it
			}
		}
		return rotationAnimator
	}
	fun finishAnimations() {
		primaryAnimators?.let {
			it.first.finish()
			it.second.finish()
		}
		secondaryAnimators?.let {
			it.first.finish()
			it.second.finish()
		}
		highlightAnimator?.finish()
		rotationAnimator?.let {
			it.animator.cancelIfStarted()
			// After cancelling, currentValue is resynced to the property's live value on the
			// target, so its stored value matches what the view shows.
			it.currentValue = (it.property[it.target] as Number).toFloat()
		}
		resetAnimator?.finish()
	}
	/**
	 * Unlike finishAnimations, this stops springs with stopAndSync and ends the rotation animator
	 * rather than cancelling it.
	 */
	fun cancelAnimations() {
		primaryAnimators?.let {
			it.first.stopAndSync()
			it.second.stopAndSync()
		}
		secondaryAnimators?.let {
			it.first.stopAndSync()
			it.second.stopAndSync()
		}
		highlightAnimator?.stopAndSync()
		rotationAnimator?.animator?.endIfStarted()
		resetAnimator?.stopAndSync()
	}
}
