// Branches 7 and 19 of MainSettingsHandler: the cloud-sync intro's result and the collapsing header
// of another layout; they wait on the cloud-sync intro screen. Move each back once what it names compiles.
package app.identity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsErrorEvent
import app.analytics.AnalyticsScreen
import app.analytics.AnalyticsTracker
import app.analytics.PendingAnalyticsCall
import app.animation.setScale
import app.identity2.AuthMode
import app.board.layout.DispatchingAction
import app.capture4.HeaderItemFactory
import app.contact.ContactIntentFactory
import app.databinding.NoteDetailsBinding
import app.help.FragmentUtils
import app.launcher.LaunchCallback
import library.ExtrasHolder
import app.navigation.Arguments
import app.navigation.ResultKind
import app.renderer.ActivityLauncher
import app.session.sendResult
import app.settings.preference.BindingFragmentViewHolder
import app.settings.preference.BindingViewHolderFactory
import app.settings.preference.FragmentListItem
import app.settings.preference.PreferenceSection
import androidx.compose.ui.util.lerp
import app.ui2.ActionResult
import app.ui2.ListItemLines
import app.shape.IntentUtils
import app.util.RangeUtils
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.feature.settings.common.BaseSettingsFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.persistence.accounts.Accounts
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Builds and handles the entries of the main settings screen; [branch] selects which one.
 */internal class MainSettingsHandlerRest(
    val fragment: MainSettingsFragment,
    val branch: Int,
) : (Any?) -> Unit {
    /**
     * Dispatches on the branch fixed at construction, and the type of arg depends on it: a
     * ResultKind for branch 7, a RoundedHeaderView for branch 19. Any other branch throws
     * IllegalArgumentException.
     */
    override fun invoke(arg: Any?) {
        when (branch) {
            7 -> {
                val mainFragment = fragment
                val result = arg as ResultKind
                // Ordinal 1 launches ExtrasHolder (kind 21) in the fragment's lifecycleScope, so
                // the work is cancelled when the fragment's lifecycle is destroyed. Ordinal 0 does
                // nothing, and any other ordinal throws NoWhenBranchMatchedException.
                if (result.ordinal == 1) {
                    mainFragment.lifecycleScope.launch(block = ExtrasHolder(mainFragment, kind = 21))
                    return
                } else {
                    if (result.ordinal != 0) {
                        throw NoWhenBranchMatchedException()
                    }
                    return
                }
            }
            19 -> {
                val mainFragment = fragment
                val headerView = arg as RoundedHeaderView
                // The logo fades twice as fast as the header collapses: a collapseFraction of 0.25
                // gives alpha 0.5, and 0.5 or more clamps to 0.
                mainFragment.binding.logo.setAlpha(RangeUtils.clamp(1.0f - headerView.collapseFraction * 2.0f, 0.0f, 1.0f))
                val logo = mainFragment.binding.logo
                // The logo's scale shrinks linearly with the collapse, so a fraction of 0.25 gives
                // scale 0.75.
                logo.setScale(1.0f - headerView.collapseFraction)
                // Makes the header rebuild its outline from its outline provider, so the clip
                // follows the new collapse state.
                mainFragment.binding.header.invalidateOutline()
                // The title's alpha rises from 0.7 at fraction 0 to 1 at fraction 1, so 0.5 gives
                // 0.85. The clamp only takes effect for a fraction outside 0 to 1.
                mainFragment.binding.title.setAlpha(RangeUtils.clamp(lerp(0.7f, 1.0f, headerView.collapseFraction), 0.0f, 1.0f))
                return
            }
            else -> throw IllegalArgumentException("branch " + branch)
        }
    }
}
