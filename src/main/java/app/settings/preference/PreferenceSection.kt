/*
 * Builds a list of settings rows inside one LinearLayout. Each add method creates a row view and
 * wraps it in a holder. It then runs the caller's configure block on that holder, appends the view
 * to the container and appends the holder to items. Configure therefore runs while the view is
 * still detached, and items keeps the order in which rows were added through these methods.
 */
package app.settings.preference

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.quaranix.postit.common.ui.ListItem

abstract class PreferenceSection(fragment: Fragment, container: LinearLayout) : FragmentViewHolder(fragment, container) {

    val container: ViewGroup = container
    val items: MutableList<FragmentViewHolder> = ArrayList()
    private val inflater = LayoutInflater.from(context)

    final override val view: View
        get() = container

    fun <B : ViewBinding, H : FragmentViewHolder> addBinding(
        inflater: (LayoutInflater, ViewGroup, Boolean) -> B,
        configure: H.() -> Unit,
        create: (Fragment, fragmentViewBinding: B) -> H,
    ) {
        // attachToParent is false, so the container only supplies layout parameters and the root
        // is added explicitly after configuration.
        val binding = inflater(this.inflater, this.container, false)
        val fragmentViewBinding = create(this.fragment, binding)
        configure(fragmentViewBinding)
        this.container.addView(binding.root)
        items += fragmentViewBinding
    }

    fun addChoiceItem(key: String, configure: SingleChoicePreference<*>.() -> Unit) {
        val listItem = ListItem(context)
        // The holder is built with Any? as its type, and the caller configures it through a
        // star-projected type.
        val fragmentViewHolder = SingleChoicePreference<Any?>(fragment, listItem, key)
        configure(fragmentViewHolder)
        container.addView(listItem)
        items += fragmentViewHolder
    }

    fun addItem(configure: FragmentListItem.() -> Unit) {
        val listItem = ListItem(context)
        val fragmentViewHolder = ListItemViewHolderFactory(fragment, listItem)
        configure(fragmentViewHolder)
        container.addView(listItem)
        items += fragmentViewHolder
    }

    fun addSwitchItem(configure: FragmentViewHolder.() -> Unit) {
        val listItem = SwitchListItem(context)
        val fragmentViewHolder = SwitchPreference(fragment, listItem)
        configure(fragmentViewHolder)
        container.addView(listItem)
        items += fragmentViewHolder
    }

}
