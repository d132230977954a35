package app.scope

import java.util.concurrent.CopyOnWriteArrayList

/** A presenter holding the [ScopeElement]s installed in it, in install order. */
abstract class ComponentOwner {
    /** Null until the first element is installed. */
    @JvmField
    var elements: CopyOnWriteArrayList<ScopeElement>? = null
}
