package app.ui2

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import com.google.android.material.transition.MaterialFadeThrough
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import lifecycles.awaitState
import shape.launchTransitionScope

/** Suspends until view lifecycle created. */
suspend fun Fragment.awaitViewLifecycleCreated() {
  // An existing view means the view lifecycle is already at least created.
  if (view != null) return

  viewLifecycleOwnerLiveData
    .asFlow()
      .filterNotNull()
      .first { it.lifecycle.currentState != Lifecycle.State.DESTROYED }
      .lifecycle
      .awaitState(Lifecycle.State.CREATED)
}


/** Applies a material fade-through enter transition to the fragment's view and waits on it. */
suspend fun Fragment.applyFadeTransition() {
  awaitViewLifecycleCreated()

  val transitionSink = launchTransitionScope(MaterialFadeThrough().apply {
      // requireView throws if the fragment has no view yet.
      addTarget(requireView())
      enterTransition = this
  })

  transitionSink.q()
}
