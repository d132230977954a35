package app.capture4

import android.view.View
import androidx.lifecycle.viewModelScope
import app.capture.MultiTaskCoroutine
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.library.NavigationRoute
import app.navigation.RouteScope
import com.quaranix.postit.capture.NoteDetectionResult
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
            val presenter = fragment.editPresenter
            val caption = fragment.binding.boardName.text.toString().takeIf { it.isNotEmpty() }
            val args = presenter.args
            // Fails fast if the presenter is used before setup.
            check(presenter.initialized)
            // Only starts a new detection when nothing is pending yet.
            if (presenter.newItemId == null && presenter.newCaptureId == null && presenter.detectionJob == null) {
                presenter.captureResult = presenter.captureResult.copy(
                    wasRenamed = caption != null,
                )
                val state = presenter.detectionState
                if (state != null) {
                    val noteResult = NoteDetectionResult(state.result.toJson())
                    val contract = DetectionResult(noteResult, state.timestamp)
                    // Existing items keep their id and get only a new capture id; otherwise a
                    // fresh item id is generated and recorded instead.
                    val itemId = args.itemId ?: ItemId(CaptureRequest.newUuid())
                    val captureUuid = ParcelableUuid2(UUID.randomUUID())
                    if (args.itemId != null) {
                        presenter.newCaptureId = captureUuid
                    } else {
                        presenter.newItemId = itemId
                    }
                    presenter.pendingImageName = caption
                    // Launched in the presenter's viewModelScope so the save survives view
                    // recreation; the job is stored to block repeats.
                    presenter.detectionJob = presenter.viewModelScope.launch(
                        block = MultiTaskCoroutine(
                            presenter,
                            contract,
                            itemId,
                            captureUuid,
                            caption,
                            15,
                        ),
                    )
                }
            }
            Unit
        }
        else -> NavigationRoute(p1 as RouteScope, fragment, 2)
    }
}
