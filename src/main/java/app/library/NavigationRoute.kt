package app.library

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui2.ImageTextConfig as DialogConfig
import com.quaranix.postit.R
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment
import app.fragment.FragmentFactory

// The behaviour is selected by kind; extra carries the object each kind needs.
class NavigationRoute(
    val delegate: FragmentFactory<Any?, Any?>,
    val extra: Any?,
    val kind: Int,
) : FragmentFactory<Any?, Any?> {

    // Kind 2, the capture preview's failed-save dialog; the other kinds are in NavigationRouteRest.
    override fun createFragment(screen: Any?): Fragment {
        val config = DialogConfig()
        // The title and message both depend on whether the capture was a group or a board.
        val fragment = extra as CapturePreviewFragment
        config.setStartTextRes(
            if (fragment.isGroupCreation()) R.string.capturePreview_failedToCreateGroup_title
            else R.string.capturePreview_failedToCreateBoard_title
        )
        config.setEndTextRes(
            if (fragment.isGroupCreation()) R.string.capturePreview_failedToCreateGroup_text
            else R.string.capturePreview_failedToCreateBoard_text
        )
        return delegate.createFragment(config)
    }

    override fun parseResult(bundle: Bundle): Any? = delegate.parseResult(bundle)
}
