/*
 * A base holder that ties a view to its fragment and exposes the view's context, click listener
 * and transition name. Build it only once the fragment's view exists, because reading
 * viewLifecycleOwner before then throws.
 */
package app.settings.preference

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope

abstract class FragmentViewHolder(
    val fragment: Fragment,
    view: View,
) {

    // Reading coroutineScope creates the lifecycle's scope right away.
    val lifecycle = fragment.viewLifecycleOwner.lifecycle.also { it.coroutineScope }

    open val view: View = view

    val context: Context
        get() = view.context

    open fun setClickListener(listener: (View) -> Unit) {
        view.setOnClickListener(listener)
    }

    fun setTransitionName(name: String) {
        view.transitionName = name
    }

}
