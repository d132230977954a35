package app.element

import app.scope.ComponentOwner
import app.scope.ScopeElement
import app.scope.ScopeKey
import java.util.concurrent.CopyOnWriteArrayList

/** Finds and installs the elements of a [ComponentOwner]. */
object Await {
    /** The owner's element installed under key, or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T : ScopeElement> get(owner: ComponentOwner, key: ScopeKey): T? =
        owner.elements?.firstOrNull { it.key == key } as T?

    /** Installs element in owner, after the elements already there, and tells it so. */
    fun set(owner: ComponentOwner, element: ScopeElement) {
        val list = owner.elements ?: CopyOnWriteArrayList<ScopeElement>().also { owner.elements = it }
        list.add(element)
        element.onInstalled(owner)
    }
}
