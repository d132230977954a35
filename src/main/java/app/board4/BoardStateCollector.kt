/*
 * Flow collector for the board actions sheet whose behaviour is set by kind. Kind 0 takes
 * OcrErrorType events and cancels the sheet's pending job for some error types; collectBoardState
 * pairs it with viewModel.events. Any other kind takes a MenuState and re-renders the sheet.
 * Captures are enabled only when there are some, cloud sync follows cloudSyncApplicable, and the
 * OCR button's enabled flag, pointer icon, start icon and click listener are set per OcrState.
 */
package app.board4

import android.graphics.Rect
import android.view.PointerIcon
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.content.OcrErrorType
import whatsnew.ClickHandler
import app.ui.util.BooleanStrings.Companion.setStartIcon
import app.ui.util.BooleanStrings.Companion.tintCompoundDrawables
import themes.colorFromAttribute
import app.ui2.SpinnerDrawable
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment
import kotlinx.coroutines.flow.FlowCollector

class BoardStateCollector(
    val fragment: BoardActionsBottomSheetDialogFragment,
    val kind: Int
) : FlowCollector<Any?> {

  override suspend fun emit(value: Any?) {
    when (kind) {
      0 -> {
        // Error types with ordinals 1 to 5 stop the pending job.
        if ((value as OcrErrorType).ordinal in 1..5) {
          fragment.job?.cancel()
          // Nulled after cancelling, so the fragment no longer holds the cancelled job.
          fragment.job = null
        }
      }
      else -> {
        val state = value as MenuState
        val ocr = state.ocr
        val captureCount = state.captureCount
        val cloudSyncApplicable = state.cloudSyncApplicable
        val binding = fragment.binding
        binding.showCaptures.isEnabled = captureCount > 0
        // The quantity string picks its form from captureCount, so 1 and 3 can read differently; 0
        // also leaves the action disabled above.
        binding.showCaptures.text = fragment.resources.getQuantityText(
            R.plurals.board_showCaptures_action,
            captureCount,
        )

        binding.cloudSync.isEnabled = cloudSyncApplicable

        val button: TextView = binding.ocrButton
        when (ocr) {
          OcrState.READY -> {
            button.isEnabled = true
            // Pointer icons only affect mouse or stylus hover: a hand when OCR can be started, a
            // wait cursor while busy, an arrow otherwise.
            button.setPointerIcon(
                PointerIcon.getSystemIcon(
                    button.context,
                    PointerIcon.TYPE_HAND,
                )
            )
            button.setStartIcon(R.drawable.ic_ocr_24dp)
            button.tintCompoundDrawables()
            // Code 4 sends the click to BoardActionClickHandler's else branch, which tracks the
            // tap and runs or approves OCR; ClickHandler also gets the view lifecycle and STARTED.
            button.setOnClickListener(
                ClickHandler(
                    fragment.viewLifecycleOwner.lifecycle,
                    Lifecycle.State.STARTED,
                    BoardActionClickHandler(button, fragment, 4),
                )
            )
          }
          OcrState.OPERATION_IN_PROGRESS -> {
            button.isEnabled = false
            button.setPointerIcon(
                PointerIcon.getSystemIcon(
                    button.context,
                    PointerIcon.TYPE_WAIT,
                )
            )
            // The tint is cleared so the spinner keeps its own primary colour scheme instead of
            // the tint applied to the static icons.
            button.setCompoundDrawableTintList(null)
            // Only the start drawable is checked, so repeated in-progress states keep the running
            // spinner instead of building a new one each time.
            if (binding.ocrButton.compoundDrawablesRelative[0] !is SpinnerDrawable) {
              val context = fragment.requireContext()
              val spinner = SpinnerDrawable(context)
              spinner.setColorSchemeColors(context.colorFromAttribute(R.attr.colorPrimary))
              spinner.setStyle(CircularProgressDrawable.DEFAULT)
              // setCompoundDrawablesRelative uses the drawable's existing bounds, so a 24dp
              // square, converted to pixels, is set first.
              spinner.setBounds(
                  Rect(
                      0,
                      0,
                      ResourceUtils.dpToPx(fragment.requireContext().resources, 24f),
                      ResourceUtils.dpToPx(fragment.requireContext().resources, 24f),
                  )
              )
              button.setCompoundDrawablesRelative(
                  spinner,
                  null,
                  null,
                  null,
              )
            }
            button.setOnClickListener(null)
          }
          OcrState.NO_CREDIT -> {
            button.isEnabled = false
            button.setPointerIcon(
                PointerIcon.getSystemIcon(
                    button.context,
                    PointerIcon.TYPE_ARROW,
                )
            )
            button.setStartIcon(R.drawable.ic_check_24dp)
            button.tintCompoundDrawables()
            button.setOnClickListener(null)
          }
          OcrState.DONE_RECENTLY -> {
            button.isEnabled = false
            button.setPointerIcon(
                PointerIcon.getSystemIcon(
                    button.context,
                    PointerIcon.TYPE_ARROW,
                )
            )
            button.setStartIcon(R.drawable.ic_ocr_24dp)
            button.tintCompoundDrawables()
          }
        }
      }
    }
  }
}
