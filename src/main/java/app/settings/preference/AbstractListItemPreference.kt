/*
 * Base for settings rows built on a ListItem. The title goes into the tertiary text view and the
 * summary into the secondary one. When a value provider is set, its text is written into that same
 * secondary view on every resume of the holder's lifecycle and on each refresh call, so it
 * replaces any summary set earlier.
 */
package app.settings.preference

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.quaranix.postit.common.ui.ListItem
import app.ui2.ListItemLines
import com.quaranix.postit.common.ui.WatchableTextView

abstract class AbstractListItemPreference(fragment: Fragment, override val view: ListItem) :
    FragmentViewHolder(fragment, view) {

    /**
     * While this is null, refresh leaves the secondary text as it is.
     */
    var valueProvider: (() -> CharSequence?)? = null

    init {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    refresh()
                }
            }
        })
    }

    fun refresh() {
        valueProvider?.let { (view.views.secondaryView as WatchableTextView).text = it() }
    }

    fun setIconResource(@DrawableRes iconResource: Int) {
        view.icon.setImageResource(iconResource)
    }

    fun setIconModel(mode: ListItemLines) {
        view.setStyle(mode)
    }

    fun setTitle(title: CharSequence) {
        (view.views.tertiaryView as WatchableTextView).text = title
    }

    fun setSummary(summary: CharSequence) {
        (view.views.secondaryView as WatchableTextView).text = summary
    }

}
