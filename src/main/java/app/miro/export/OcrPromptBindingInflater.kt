/*
 * Inflates the OCR prompt screen and wraps it in an OcrPromptBinding after checking that each
 * required child view exists. Lookups run one after another while id tracks the view being looked
 * for, so the first missing view stops the chain and is named in the thrown exception. Some views
 * are only checked for existence and are not kept in the binding.
 */
package app.miro.export

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import app.ui.list.OcrPromptBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.OcrOnboardingLayout

/**
 * Being an object of the function type, it can be passed wherever a (LayoutInflater, ViewGroup?,
 * Boolean) factory is expected.
 */
internal object OcrPromptBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> OcrPromptBinding {
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OcrPromptBinding {
        // Always inflates without attaching. Attaching happens below only when attachToParent is set, and then
        // parent must not be null or the !! throws.
        val root = inflater.inflate(R.layout.fragment_miro_export_ocr_prompt, parent, false)
        if (attachToParent) {
            parent!!.addView(root)
        }

        // Leaves the block with the ID of the first missing view
        var id = R.id.action_ocr
        // If action_skip is missing, the block is left with id still set to R.id.action_skip, and
        // the message below names that resource.
        run missing@{
            val actionOcr = ViewBindings.findChildViewById<android.view.View>(root, id) as Button? ?: return@missing
            id = R.id.action_skip
            val actionSkip = ViewBindings.findChildViewById<android.view.View>(root, id) as Button? ?: return@missing
            id = R.id.app_bar
            val appBar = ViewBindings.findChildViewById<android.view.View>(root, id) as AppBarLayout? ?: return@missing
            id = R.id.buttons
            // Existence check only; this view is not passed to the binding.
            if (ViewBindings.findChildViewById<android.view.View>(root, id) == null) return@missing
            id = R.id.container
            val container = ViewBindings.findChildViewById<android.view.View>(root, id) as OcrOnboardingLayout? ?: return@missing
            id = R.id.description
            if (ViewBindings.findChildViewById<android.view.View>(root, id) == null) return@missing
            id = R.id.header
            if (ViewBindings.findChildViewById<android.view.View>(root, id) == null) return@missing
            id = R.id.texts
            if (ViewBindings.findChildViewById<android.view.View>(root, id) == null) return@missing
            id = R.id.title
            if (ViewBindings.findChildViewById<android.view.View>(root, id) == null) return@missing
            id = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<android.view.View>(root, id) as MaterialToolbar? ?: return@missing

            // The layout root must be a LinearLayout or this cast throws.
            val binding = OcrPromptBinding(
                root as LinearLayout,
                actionOcr,
                actionSkip,
                appBar,
                container,
                toolbar
            )
            // Returns from invoke itself, skipping the throw after the block.
            return binding
        }
        val resourceName = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

}
