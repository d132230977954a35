/*
 * Inflates the account entry layout and binds it as a NoteDetailsBinding.
 */
package app.identity

import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.NoteDetailsBinding
import com.quaranix.postit.R

object AccountEntryBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> NoteDetailsBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): NoteDetailsBinding {
        val view = inflater.inflate(R.layout.item_account_entry, parent, false)
        // When attach is true, parent must be non-null or this throws.
        if (attach) parent!!.addView(view)
        return NoteDetailsBinding.bind(view)
    }
}
