/*
 * Exposes the generated binding's inflate function as a singleton, usable wherever a
 * three-argument inflater function is expected.
 */
package sync.intro

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.feature.settings.syncoptions.databinding.FragmentCloudSyncAccountIntroBinding

object CloudSyncAccountIntroInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentCloudSyncAccountIntroBinding by FragmentCloudSyncAccountIntroBinding::inflate
