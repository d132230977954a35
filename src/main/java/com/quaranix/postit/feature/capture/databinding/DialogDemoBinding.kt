/*
 * Holds the five views of the dialog_demo layout. The companion's inflate builds the layout, adds
 * it to the parent only when asked, then fills each field by id from the new root.
 */
package com.quaranix.postit.feature.capture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.quaranix.postit.R

/** The views of dialog_demo. */
class DialogDemoBinding(
    val dialog: FrameLayout,
    val card: View,
    val icon: ImageView,
    val actionTry: Button,
    val actionClose: Button,
) : ViewBinding {
    override fun getRoot(): View = dialog

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogDemoBinding {
            // Passing false makes inflate return the layout's own root rather than the parent; a
            // null parent with attachToParent true adds nothing.
            val root = inflater.inflate(R.layout.dialog_demo, parent, false)
            if (attachToParent) parent?.addView(root)
            return DialogDemoBinding(
                root as FrameLayout,
                root.findViewById(R.id.card),
                root.findViewById(R.id.icon),
                root.findViewById(R.id.action_try),
                root.findViewById(R.id.action_close),
            )
        }
    }
}
