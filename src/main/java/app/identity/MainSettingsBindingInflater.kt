/*
 * Inflates the main settings fragment layout and binds it as a MainSettingsBinding.
 */
package app.identity

import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.MainSettingsBinding
import com.quaranix.postit.R

object MainSettingsBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> MainSettingsBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): MainSettingsBinding {
        val view = inflater.inflate(R.layout.fragment_main_settings, parent, false)
        // Inflation never attaches on its own; when attach is true, parent must be non-null.
        if (attach) parent!!.addView(view)
        return MainSettingsBinding.bind(view)
    }
}
