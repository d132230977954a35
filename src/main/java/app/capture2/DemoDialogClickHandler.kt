/*
 * Handles the demo dialog's buttons by index: index 0 tells a hosting capture screen to start the
 * demo and animates the dialog away, and any other index dismisses the dialog at once and reports
 * an empty result.
 */
package app.capture2

import android.view.View
import android.widget.Button
import app.fragment.resultCallbacks
import app.navigation.EmptyResult
import com.quaranix.postit.feature.capture.DemoDialogFragment

class DemoDialogClickHandler(button: Button, val fragment: DemoDialogFragment, val index: Int) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        when (index) {
            0 -> {
                val parentFragment = fragment.parentFragment
                // Only a parent that implements CaptureHost is told to start; any other parent
                // gets just the closing animation.
                when (parentFragment) {
                    is CaptureHost -> {
                        parentFragment.startDemo()
                    }

                    else -> {

                    }
                }
                // Dismissal waits until the icon slides down by half the dialog's height while the
                // card fades.
                fragment.binding.icon.animate()
                    .translationY(fragment.binding.dialog.height / 2F)
                    .withEndAction { fragment.dismiss() }
                fragment.binding.card.animate().alpha(0F)
            }
            else -> {
                fragment.dismiss()
                fragment.resultCallbacks(EmptyResult.INSTANCE)
            }
        }
    }
}
