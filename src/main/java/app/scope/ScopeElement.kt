package app.scope

import android.os.Bundle

/**
 * A part installed in a [ComponentOwner] under its [key], told of the owner's attach, start,
 * stop and detach, and of saving and restoring its state.
 */
interface ScopeElement {
    val key: ScopeKey

    fun onInstalled(owner: ComponentOwner)

    fun onAttach(owner: ComponentOwner)

    fun onStart(owner: ComponentOwner)

    fun onStop(owner: ComponentOwner)

    fun onDetach(owner: ComponentOwner)

    fun saveState(owner: ComponentOwner, bundle: Bundle)

    fun restoreState(owner: ComponentOwner, bundle: Bundle?)
}
