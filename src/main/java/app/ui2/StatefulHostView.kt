package app.ui2

import android.content.Context
import android.view.View

/**
 * A [View] that holds a [ViewAnimators] for [HostProvider] and cancels its
 * animations when the drawables jump to their current state.
 */
abstract class StatefulHostView(context: Context) : View(context, null, 0, 0), HostProvider {

    /**
     * Animations are cancelled when drawables jump to their current state, so nothing keeps
     * playing from an earlier state.
     */
    private val delegate = ViewAnimators(this)

    final override fun getHost(): ViewAnimators {
        return delegate
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        delegate.cancelAnimations()
    }
}
