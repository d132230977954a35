/*
 * A dialog shared by three flows that decides what the back button does. Each secondary
 * constructor fixes passedDialogType and a window animation theme for one fragment type, and
 * onBackPressed uses that number to cast fragment back to the type. In both export flows, back
 * reports completion once the select step is done and cancels a running export. Otherwise back
 * pops the child back stack, and an empty stack counts as cancellation. In the account deletion
 * flow, back on the deleted screen or on an empty stack delivers an outcome and dismisses.
 */
package app.flow

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment
import app.fragment.resultCallbacks as deliverResult
import app.miro.export.DoneState
import app.navigation.DeleteOutcome
import app.navigation.ExportResult
import app.navigation.ExportStatus
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseDialogFragment
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidSelectFolderFragment
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeletedFragment

/**
 * Picks the onBackPressed branch. The secondary constructors pass 0, 1 and 2, and any value other
 * than 0 or 1 takes the account deletion branch.
 */
internal class ExportCloseDialog(
    val passedDialogType: Int,
    val fragment: BaseDialogFragment,
    dialogContext: Context,
    theme: Int
) :
    Dialog(dialogContext, theme) {

    constructor(fragment: LucidExportFragment, context: Context) : this(
        0,
        fragment,
        context,
        R.style.Theme_Lucid_WindowAnimations
    )

    constructor(fragment: MiroExportFragment, context: Context) : this(
        1,
        fragment,
        context,
        R.style.Theme_Miro_WindowAnimations
    )

    constructor(fragment: AccountDeleteFragment, context: Context) : this(
        2,
        fragment,
        context,
        R.style.ThemeUserProfileDeleteWindowAnimations
    )

    override fun onBackPressed() {
        when (passedDialogType) {
            0 -> {
                val lucidExportFragment = fragment as LucidExportFragment
                val selectFolderFragment: Fragment? =
                    lucidExportFragment.childFragmentManager.findFragmentById(R.id.fragment_container)

                // Only the folder-select step can be done or exporting; for any other child, back
                // just pops.
                if (selectFolderFragment is LucidSelectFolderFragment) {

                    // A finished export closes with COMPLETE rather than being cancelled.
                    if (selectFolderFragment.state is Done) {
                        (selectFolderFragment.parentFragment as LucidExportFragment).deliverResult(
                            ExportResult.COMPLETE
                        )
                        return
                    }

                    // A non-null id means an export is running. It is cancelled in the view model
                    // before CANCELED is delivered.
                    val curId = selectFolderFragment.currentExportId
                    if (curId != null) {
                        selectFolderFragment.viewModel.cancelExport(curId)
                        (selectFolderFragment.parentFragment as LucidExportFragment).deliverResult(
                            ExportResult.CANCELED
                        )
                        return
                    }
                }

                // popBackStackImmediate returns false when the child stack is empty, so back on
                // the first step ends the flow as canceled.
                if (!lucidExportFragment.childFragmentManager.popBackStackImmediate()) {
                    lucidExportFragment.handleLinkResult(ExportResult.CANCELED)
                }
            }

            // Same order of checks as above, using the team-select step, its own container and
            // ExportStatus.
            1 -> {
                val miroExportFragment = fragment as MiroExportFragment
                val miroSelectTeamFragment: Fragment? =
                    miroExportFragment.childFragmentManager.findFragmentById(R.id.miro_export_container)
                if (miroSelectTeamFragment is MiroSelectTeamFragment) {
                    if (miroSelectTeamFragment.exportState is DoneState) {
                        (miroSelectTeamFragment.parentFragment as MiroExportFragment).deliverResult(
                            ExportStatus.COMPLETE
                        )
                        return
                    }

                    val curId = miroSelectTeamFragment.currentExportId
                    if (curId != null) {
                        miroSelectTeamFragment.viewModel.cancelExport(curId)
                        (miroSelectTeamFragment.parentFragment as MiroExportFragment).deliverResult(
                            ExportStatus.CANCELED
                        )
                        return
                    }
                }
                if (!miroExportFragment.childFragmentManager.popBackStackImmediate()) {
                    miroExportFragment.handleResult(ExportStatus.CANCELED)
                }
            }

            else -> {
                val fragment = fragment as AccountDeleteFragment
                val fragmentById =
                    fragment.childFragmentManager.findFragmentById(R.id.fragment_container)
                // On the deleted screen back counts as completion, and the fragment is dismissed
                // right after the outcome is delivered.
                if (fragmentById is AccountDeletedFragment) {
                    fragment.deliverResult(DeleteOutcome.COMPLETE)
                    fragment.dismiss()
                } else if (!fragment.childFragmentManager.popBackStackImmediate()) {
                    fragment.deliverResult(DeleteOutcome.CANCELED)
                    fragment.dismiss()
                }
            }
        }
    }
}
