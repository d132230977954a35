package clicks

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** Runs [onClick] for clicks that come while [owner] is at least started. */
fun View.setOnClickListener(owner: LifecycleOwner, onClick: (View) -> Unit) {
    setOnClickListener { view ->
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) onClick(view)
    }
}

/** Runs [onClick] only for clicks that come while [lifecycle] is at least [minState]. */
class LifecycleClickListener(
    private val lifecycle: Lifecycle,
    private val minState: Lifecycle.State,
    private val onClick: (View) -> Unit,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (lifecycle.currentState.isAtLeast(minState)) onClick.invoke(view)
    }
}
