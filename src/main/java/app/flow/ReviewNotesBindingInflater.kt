/*
 * Inflates the review-notes layout and returns its view binding, following the same
 * inflate-then-attach steps as OcrPromptBindingInflater.
 */
package app.flow

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.databinding.FragmentLucidExportReviewNotesBinding

class ReviewNotesBindingInflater : Function3<LayoutInflater, ViewGroup?, Boolean, FragmentLucidExportReviewNotesBinding> {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentLucidExportReviewNotesBinding {
        val root = inflater.inflate(R.layout.fragment_lucid_export_review_notes, parent, false)
        // With attachToParent true, parent must be non-null, or the !! throws.
        if (attachToParent) parent!!.addView(root)
        return FragmentLucidExportReviewNotesBinding.bind(root)
    }

}
