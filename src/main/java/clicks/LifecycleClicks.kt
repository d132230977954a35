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
