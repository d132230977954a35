/*
 * The generated ItemSectionBinding inflate function is held as a value, so it can be passed as the
 * inflater to PreferenceSection.addBinding.
 */
package app.settings.preference

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.feature.settings.common.databinding.ItemSectionBinding

val ItemSectionInflater: (LayoutInflater, ViewGroup?, Boolean) -> ItemSectionBinding = ItemSectionBinding::inflate
