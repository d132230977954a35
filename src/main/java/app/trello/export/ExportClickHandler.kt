/*
 * Handles the export screen's buttons and links them through the export id stored on the fragment.
 * Starting builds one BoardInformation per input board for the selected team, launches a
 * foreground export and subscribes the fragment to its progress. Starting is skipped while an id
 * is recorded, and cancelling does nothing while none is.
 */
package app.trello.export

import android.app.PendingIntent
import android.view.View
import android.widget.Button
import app.content.ParcelableUuid2
import app.trello.export2.BoardInformation
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.feature.trello.export.TrelloExportFragment

/**
 * Click handler of the export screen: [kind] 0 starts exporting the boards to the selected Trello team,
 * any other value cancels the running export.
 */
internal class ExportClickHandler(finish: Button, fragment: TrelloExportFragment, position: Int) : (View) -> Unit {

    val kind = position
    val fragment = fragment

    override fun invoke(next: View) {
        when (kind) {
            0 -> {
                // An id is already recorded, so a repeated tap does not start a second export.
                if (fragment.currentExportId == null) {
                    val team = fragment.binding.team.selectedItem as SortKey?
                    if (team != null) {
                        val viewModel = fragment.viewModel
                        // Personal teams always get private boards; an organization team gets
                        // organization visibility when it cannot create private boards.
                        val visibility = when (team) {
                            is PersonalTeam -> TrelloApi.BoardVisibility.PRIVATE
                            is OrganizationTeam -> if (team.canCreatePrivateBoard) {
                                TrelloApi.BoardVisibility.PRIVATE
                            } else {
                                TrelloApi.BoardVisibility.ORGANIZATION
                            }
                        }

                        val exporter = viewModel.trelloBoardExporter
                        val token = team.accessToken
                        val boards = viewModel.input.boardUuids
                            .map { BoardInformation(ParcelableUuid2(it.raw), team.organizationId, visibility) }

                        // Reopens the app when the export notification is tapped.
                        val launchIntent = viewModel.context.packageManager
                            .getLaunchIntentForPackage(viewModel.context.packageName)!!
                        // Request code 0 with FLAG_UPDATE_CURRENT makes every export reuse and
                        // update the same PendingIntent.
                        val callback = PendingIntent.getActivity(
                            viewModel.context,
                            0,
                            launchIntent.setPackage(null),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        )

                        val exportKey = exporter.startExportForeground(token, boards, callback)
                        // The id is stored before collecting so that the cancel branch and the
                        // guard above see this export.
                        fragment.currentExportId = exportKey

                        // check throws IllegalStateException if the fragment cannot start
                        // collecting this export's flow.
                        check(fragment.tryCollectExportFlow(exportKey))
                    }
                }
            }

            else -> {
                val viewModel = fragment.viewModel
                val exportKey = fragment.currentExportId
                if (exportKey != null) {
                    viewModel.cancelExport(exportKey)
                }
            }
        }
    }
}
