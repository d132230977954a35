/*
 * A switch row whose secondary text is recomputed from the value provider each time the switch's
 * checked state changes.
 */
package app.settings.preference

import androidx.fragment.app.Fragment

class SwitchPreference(fragment: Fragment, override val view: SwitchListItem) :
    AbstractListItemPreference(fragment, view) {

    init {
        view.checkedChangeListeners.add {
            refresh()
        }
    }

    fun setChecked(checked: Boolean) {
        view.switchView.isChecked = checked
    }

}
