package app.capture4

import android.view.View
import app.content.ParcelableUuid2
import app.fragment.FragmentFactory
import app.library.NavigationRoute
import app.scope.attachedScope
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
        // The failed-save dialog over the dialog factory [p1].
        else -> @Suppress("UNCHECKED_CAST") NavigationRoute(p1 as FragmentFactory<Any?, Any?>, fragment, 2)
    }
}
