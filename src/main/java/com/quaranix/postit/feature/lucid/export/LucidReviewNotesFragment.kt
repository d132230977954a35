package com.quaranix.postit.feature.lucid.export

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.databinding.FragmentLucidExportReviewNotesBinding
import app.flow.LucidExportViewModel
import app.flow.ReviewNotesBindingInflater
import app.navigation.ExportResult
import app.ui2.viewBinding

/**
 * The review step of the Lucid export: Next goes on to the folder (or the sign-in first). The list
 * of the board's notes with their recognised text (ReviewExportAdapter) is not in the build.
 */
class LucidReviewNotesFragment : Hilt_LucidReviewNotesFragment() {

    private val bindingProperty = viewBinding(ReviewNotesBindingInflater())
    private val binding: FragmentLucidExportReviewNotesBinding get() = bindingProperty.getValue(this, ::binding)

    /** Shares the parent export fragment's view model. */
    internal val viewModel: LucidExportViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.inflateMenu(R.menu.menu_next)
        binding.toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_next) {
                (parentFragment as LucidExportFragment).updateChildFragment()
            }
            // Returning true marks the menu item as handled, whichever item it was.
            true
        }
        binding.toolbar.setNavigationOnClickListener {
            (parentFragment as LucidExportFragment).handleLinkResult(ExportResult.CANCELED)
        }
    }
}
