/*
 * Sets up the Contact settings row and, on click, starts the given intent from the fragment; kind
 * chooses which of the two roles an instance plays.
 */
package app.identity

import android.content.Intent
import app.settings.preference.FragmentListItem
import app.ui2.ListItemLines
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.main.MainSettingsFragment

/**
 * Kind 0 binds the Contact row; any other kind is the row's click handler, which launches [intent].
 */
class ContactSettingsBuilder(
    private val fragment: MainSettingsFragment,
    private val intent: Intent,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(item: Any?) {
        when (kind) {
            0 -> {
                val row = item as FragmentListItem
                row.setIconResource(R.drawable.ic_settings_contact)
                row.setTitle(row.context.getText(R.string.settings_contact_label))
                row.setIconModel(ListItemLines.TWO_LINE)
                // The click handler is a new instance of this class with kind 1, so each click
                // runs the else branch with the same intent.
                row.setClickListener(ContactSettingsBuilder(fragment, intent, 1))
            }
            else -> {
                fragment.startActivity(intent)
            }
        }
    }
}
