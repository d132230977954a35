/*
 * Coil image target that sends the placeholder, success and error drawables through
 * replaceDrawable, which stops a running Animatable before swapping it out and then lets
 * syncAnimation start or stop the new one. Since started is set only by the lifecycle callbacks,
 * animations stay stopped until a lifecycle this target observes reaches STARTED.
 */
package com.quaranix.postit.common.ui

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import coil.target.Target
import coil.transition.TransitionTarget

/**
 * Image target that sets the drawable directly on its [ImageView] and runs an [Animatable]
 * drawable only while the lifecycle is started.
 */
internal data class NonPoolableImageViewTarget(
  override val view: ImageView
) : Target,
  TransitionTarget, DefaultLifecycleObserver {

  var started = false

  override fun onSuccess(result: Drawable) {
    replaceDrawable(result)
  }

  /**
   * Coil's load-start callback, separate from the lifecycle onStart(owner) below.
   */
  override fun onStart(drawable: Drawable?) {
    replaceDrawable(drawable)
  }

  override fun onError(drawable: Drawable?) {
    replaceDrawable(drawable)
  }

  override val drawable: Drawable?
    get() = view.drawable

  fun replaceDrawable(drawable: Drawable?) {
    with(view) {
      (this.drawable as? Animatable)?.stop()
      setImageDrawable(drawable)
      syncAnimation()
    }
  }

  fun syncAnimation() {
    when (val drawable = view.drawable) {
      is Animatable -> when {
        started -> drawable.start()
        else -> drawable.stop()
      }
      else -> return
    }
  }

  override fun onStart(owner: LifecycleOwner) {
    started = true
    syncAnimation()
  }

  override fun onStop(owner: LifecycleOwner) {
    started = false
    syncAnimation()
  }
}
