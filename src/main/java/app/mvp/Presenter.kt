package app.mvp

import app.element.Await
import app.scope.AttachedScopeHolder
import app.scope.ComponentOwner
import app.scope.StartedScopeHolder
import app.scope.defaultContext

/**
 * A screen's presenter: holds its model and, from attach to detach, its view. The scope elements
 * installed in it are told of each attach, start, stop and detach before the presenter's own hook
 * (after it on the way down), so the attached and started scopes are open inside onAttach/onStart.
 */
abstract class Presenter<V : Any, M : Any>(val model: M) : ComponentOwner() {
    private var attachedView: V? = null

    init {
        Await.set(this, AttachedScopeHolder(defaultContext))
        Await.set(this, StartedScopeHolder())
    }

    val isViewAttached: Boolean get() = attachedView != null

    /** The attached view; throws while none is attached. */
    fun view(): V = attachedView ?: error("The presenter has no view")

    fun attach(view: V) {
        attachedView = view
        elements?.forEach { it.onAttach(this) }
        onAttach()
    }

    fun start() {
        elements?.forEach { it.onStart(this) }
        onStart()
    }

    fun stop() {
        onStop()
        elements?.forEach { it.onStop(this) }
    }

    fun detach() {
        onDetach()
        elements?.forEach { it.onDetach(this) }
        attachedView = null
    }

    fun destroy() {
        onDestroy()
        destroyActions.forEach { it() }
    }

    private val destroyActions = mutableListOf<() -> Unit>()

    /** Runs [action] when the presenter is destroyed, after its own onDestroy. */
    fun doOnDestroy(action: () -> Unit) {
        destroyActions += action
    }

    /** Between start and stop. */
    val isStarted: Boolean
        get() = Await.get<StartedScopeHolder>(this, StartedScopeHolder.KEY)?.scope != null

    open fun onAttach() {
    }

    open fun onStart() {
    }

    open fun onStop() {
    }

    open fun onDetach() {
    }

    open fun onDestroy() {
    }
}
