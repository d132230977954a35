/*
 * Exposes the theme selection binding's inflate call as a function value taking an inflater, an
 * optional parent and an attach flag.
 */
package app.settings.theme

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.feature.settings.theme.databinding.FragmentThemeSelectionBinding

object ThemeSelectionInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentThemeSelectionBinding {

    /**
     * Forwards all three arguments unchanged to the generated binding's inflate.
     */
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = inflate(inflater, parent, attachToParent)

    @JvmStatic
    private fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = FragmentThemeSelectionBinding.inflate(inflater, parent, attachToParent)
}
