/*
 * Wraps FragmentTrelloExportBinding.inflate in a singleton function value, so it can be passed
 * wherever an inflate function of this shape is expected.
 */
package app.trello.export

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.feature.trello.databinding.FragmentTrelloExportBinding

internal object ExportBindingInflater :
    (LayoutInflater, ViewGroup?, Boolean) -> FragmentTrelloExportBinding {

    override fun invoke(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean,
    ): FragmentTrelloExportBinding {
        return FragmentTrelloExportBinding.inflate(inflater, container, attachToParent)
    }
}
