package notedetails

import app.analytics.SharingAnalytics
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import fragments.fragmentTarget
import app.navigation.VideoData
import app.fragment.FragmentFactory
import shared.TargetLauncher
import shared.TrackedLauncher

/**
 * Creates the note details fragment; results carry no data, so parsing always returns null.
 */
class NoteDetailsNavigationTarget(analytics: SharingAnalytics) : FragmentFactory<VideoData, Nothing?> {
    val target = fragmentTarget(NoteDetailsFragment::class.java)
    val dialogLauncher: TrackedLauncher

    init {
        val alertDialogTarget = AlertDialogFragment.navigationTarget
        // Alert dialogs are launched through a tracked launcher so their use is reported to
        // analytics.
        val launcher = TargetLauncher(alertDialogTarget, 15)
        dialogLauncher = TrackedLauncher(launcher, analytics, 3)
    }

    override fun createFragment(input: VideoData): Fragment = target.createFragment(input)

    override fun parseResult(bundle: Bundle): Nothing? {
        // The bundle is still passed to the target so its own result handling runs, even though
        // the value is dropped.
        target.parseResult(bundle)
        return null
    }
}
