package app.scope

import android.os.Parcelable
import app.element.Await

/**
 * What a presenter keeps across a re-creation: [save] gives the state to keep, [restore] gets it
 * back (null when there was none).
 */
class StateRestorationScope {
    var save: (() -> Parcelable?)? = null
    var restore: ((Parcelable?) -> Unit)? = null

    companion object {
        /** Installs in [owner] the saved state that [configure] sets both callbacks of. */
        fun bind(owner: ComponentOwner, configure: (StateRestorationScope) -> Unit) {
            val scope = StateRestorationScope()
            configure(scope)
            val save = scope.save ?: throw IllegalArgumentException("You must call saveState")
            val restore = scope.restore ?: throw IllegalArgumentException("You must call restoreState")
            Await.set(owner, SavedStateHolder("com.melsanor.apputils.common.mvp.SavedState", save, restore))
        }
    }
}
