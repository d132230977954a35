/*
 * Base for scope holders: keeps the coroutine context and current scope, leaves lifecycle
 * callbacks as no-ops for subclasses, and seals the install and state callbacks as no-ops.
 */
package app.scope

import android.os.Bundle
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class ScopeHolderBase(val context: CoroutineContext) : ScopeElement {

    /**
     * Subclasses add their own SupervisorJob, so a context that already holds a Job fails with
     * IllegalArgumentException.
     */
    init {
        require(context[Job] == null) {
            "Contexts cannot contain a job"
        }
    }

    var scope: CoroutineScope? = null

    override fun onAttach(owner: ComponentOwner) {
    }

    override fun onStart(owner: ComponentOwner) {
    }

    override fun onStop(owner: ComponentOwner) {
    }

    override fun onDetach(owner: ComponentOwner) {
    }

    final override fun onInstalled(owner: ComponentOwner) {
    }

    final override fun saveState(owner: ComponentOwner, bundle: Bundle) {
    }

    final override fun restoreState(owner: ComponentOwner, bundle: Bundle?) {
    }
}
