/*
 * Scope element that only takes part in state saving: it stores what saveState returns in the
 * bundle under its key, and hands the stored value back to restoreState; its other callbacks do
 * nothing.
 */
package app.scope

import android.os.Bundle
import android.os.Parcelable

class SavedStateHolder<T : Parcelable>(
    keyString: String?,
    private val saveState: () -> T?,
    private val restoreState: (T?) -> Unit
) : ScopeElement {
    override val key = Key(keyString)

    override fun onAttach(owner: ComponentOwner) {
    }

    override fun onStart(owner: ComponentOwner) {
    }

    override fun onStop(owner: ComponentOwner) {
    }

    override fun onDetach(owner: ComponentOwner) {
    }

    override fun onInstalled(owner: ComponentOwner) {
    }

    override fun saveState(owner: ComponentOwner, bundle: Bundle) {
        bundle.putParcelable(key.key, saveState.invoke())
    }

    override fun restoreState(owner: ComponentOwner, bundle: Bundle?) {
        // A null bundle, or no entry under the key, passes null to restoreState.
        restoreState.invoke(bundle?.getParcelable<T>(key.key))
    }
}
