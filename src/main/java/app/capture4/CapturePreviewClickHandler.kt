package app.capture4

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.content.ParcelableUuid2
import app.fragment.FragmentFactory
import app.scope.attachedScope
import app.ui2.ImageTextConfig
import com.quaranix.postit.R
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * One click callback type for three actions chosen by branch; the view argument is not kept.
 */
class CapturePreviewClickHandler : Function1<Any?, Any?> {

    private val branch: Int
    private val fragment: CapturePreviewFragment

    constructor(view: View, fragment: CapturePreviewFragment, branch: Int) {
        this.branch = branch
        this.fragment = fragment
    }

    constructor(fragment: CapturePreviewFragment) {
        this.branch = 2
        this.fragment = fragment
    }

    override fun invoke(p1: Any?): Any = when (branch) {
        0 -> {
            fragment.onCaptureClicked()
            Unit
        }
        1 -> {
            val presenter = fragment.presenter
            val caption = fragment.binding.boardName.text.toString().takeIf { it.isNotEmpty() }
            // Only starts a save when nothing is pending yet.
            if (presenter.pendingCaptureUuid == null && presenter.pendingPlacemarkId == null) {
                presenter.captureState = presenter.captureState.copy(
                    renamed = caption != null,
                )
                val resultHolder = presenter.resultHolder
                if (resultHolder != null) {
                    // The screen's board gets a new group; without one the repository makes a
                    // board. The new group id marks the save as pending, so a restarted presenter
                    // resumes it instead of starting another.
                    val itemId = presenter.arguments.boardUuid
                    val groupUuid = ParcelableUuid2(UUID.randomUUID())
                    presenter.pendingCaptureUuid = itemId
                    presenter.pendingPlacemarkId = groupUuid
                    presenter.pendingImageName = caption
                    // Launched in the presenter's attached scope so the save survives the view
                    // being stopped.
                    presenter.attachedScope.launch {
                        presenter.saveCapture(resultHolder, itemId, groupUuid, caption)
                    }
                }
            }
            Unit
        }
        // The failed-save dialog over the dialog factory [p1] (as NavigationRoute kind 2, which
        // waits on the library): its title and message say whether a group or a board failed.
        else -> {
            @Suppress("UNCHECKED_CAST")
            val delegate = p1 as FragmentFactory<Any?, Any?>
            object : FragmentFactory<Any?, Any?> {
                override fun createFragment(input: Any?): Fragment {
                    val group = fragment.isGroupCreation()
                    return delegate.createFragment(ImageTextConfig().apply {
                        setStartTextRes(
                            if (group) R.string.capturePreview_failedToCreateGroup_title
                            else R.string.capturePreview_failedToCreateBoard_title
                        )
                        setEndTextRes(
                            if (group) R.string.capturePreview_failedToCreateGroup_text
                            else R.string.capturePreview_failedToCreateBoard_text
                        )
                    })
                }

                override fun parseResult(bundle: Bundle): Any? = delegate.parseResult(bundle)
            }
        }
    }
}
