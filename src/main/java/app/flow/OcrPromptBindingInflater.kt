/*
 * Inflates the OCR prompt layout and returns its view binding, taking the same inflater, parent
 * and attach arguments as LayoutInflater.inflate.
 */
package app.flow

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.databinding.FragmentLucidExportOcrPromptBinding

/**
 * An inflater for [FragmentLucidExportOcrPromptBinding].
 */
class OcrPromptBindingInflater : Function3<LayoutInflater, ViewGroup?, Boolean, FragmentLucidExportOcrPromptBinding> {

    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentLucidExportOcrPromptBinding {
        // Inflates detached first, then adds the view only when asked. Asking to attach with a
        // null parent throws NullPointerException at the !!.
        val root = inflater.inflate(R.layout.fragment_lucid_export_ocr_prompt, parent, false)
        if (attachToParent) parent!!.addView(root)
        return FragmentLucidExportOcrPromptBinding.bind(root)
    }
}
