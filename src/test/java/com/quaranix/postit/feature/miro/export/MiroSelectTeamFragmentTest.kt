package com.quaranix.postit.feature.miro.export

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.quaranix.postit.MainActivity
import com.quaranix.postit.R
import com.quaranix.postit.ExportScreenTest
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.miro.api.MiroApiModule
import com.quaranix.postit.feature.miro.auth.MiroAuthActivity
import com.quaranix.postit.StandInServer
import com.quaranix.postit.exportScreenOfWelcomeBoard
import com.quaranix.postit.approveOcrAndAddAnUnrecognisedNoteToTheWelcomeBoard
import com.quaranix.postit.idleUntil
import com.quaranix.postit.signInRedirectingTo
import com.quaranix.postit.persistence.export.miro.MiroExportService
import com.quaranix.postit.welcomeBoard
import app.export.BaseExportService
import app.miro.export.ExportState
import exporting.ExportCancelled
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.miro.MiroServer

@RunWith(RobolectricTestRunner::class)
class MiroSelectTeamFragmentTest : ExportScreenTest() {
    @get:Rule
    val standIn = MiroServer().let { StandInServer(it, it.baseUrl, MiroApiModule.BASE_URL_PROPERTY) }
    private val server = standIn.server
    /**
     * The library shares its board, the export screen's Miro option opens the Miro export, whose review of the notes leads to the team list, which links a
     * team through the Miro sign-in; the board is exported to it, opened on Miro, and both screens close.
     */
    /** The library shares its (welcome) board and the export screen's Miro option opens the Miro export; with no OCR prompt it starts at the review of the notes, whose Next goes on to the teams. */
    private fun openMiroExport(review: Boolean = true): Pair<MainActivity, MiroExportFragment> {
        val (activity, _, export) = component.exportScreenOfWelcomeBoard(R.id.item_miro) { controller = it }
        idleUntil { export.childFragmentManager.fragments.any { it is MiroExportFragment } }
        return (activity to export.childFragmentManager.fragments.filterIsInstance<MiroExportFragment>().single()).also { if (review) nextFromTheReview(it.second) }
    }

    private fun nextFromTheReview(miro: MiroExportFragment) {
        idleUntil { miro.childFragmentManager.fragments.any { it is MiroReviewNotesFragment && it.view != null } }
        miro.childFragmentManager.fragments.filterIsInstance<MiroReviewNotesFragment>().single()
            .requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_next, 0)
    }

    /** Opens the Miro export and signs in from its team list (no team is linked yet); gives the team screen once a team is selected, and the sign-in. */
    private fun signInFromTheTeamList(miro: MiroExportFragment): Pair<MiroSelectTeamFragment, Intent> {
        idleUntil { miro.childFragmentManager.fragments.any { it is MiroSelectTeamFragment && it.view != null } }
        val screen = miro.childFragmentManager.fragments.filterIsInstance<MiroSelectTeamFragment>().single()
        // No team is linked yet: the list holds only its footer, whose button signs in.
        idleUntil { screen.viewModel.teams.isCompleted && screen.binding.list.findViewHolderForAdapterPosition(0) != null }
        screen.binding.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button_add_team).performClick()
        val signIn = controller!!.signInRedirectingTo("post-it:/miro/redirect?code=c0de")
        idleUntil { screen.teamAdapter.selectedTeam != null }
        return screen to signIn
    }

    @Test
    fun sharedBoardIsExportedToTheTeamLinkedOnTheMiroScreen() {
        val board = component.welcomeBoard()
        val (activity, miro) = openMiroExport()
        val (screen, signIn) = signInFromTheTeamList(miro)
        assertEquals(MiroAuthActivity::class.java.name, signIn.component?.className)
        assertEquals("Stub Team", screen.teamAdapter.selectedTeam!!.name)
        // The board's summary shows its thumbnail.
        idleUntil { screen.binding.emptyState.thumbnail.drawable is BitmapDrawable }

        screen.binding.toolbar.menu.performIdentifierAction(R.id.action_export, 0)
        val started = shadowOf(app).nextStartedService
        assertEquals(MiroExportService::class.java.name, started.component?.className)
        Robolectric.buildService(MiroExportService::class.java, started).create().startCommand(0, 1)
        idleUntil { screen.binding.primaryButton.visibility == View.VISIBLE }

        val exported = server.boards.single()
        assertEquals(board.name, exported.name)
        screen.binding.primaryButton.performClick()
        assertEquals("https://miro.com/app/board/${exported.id}/", shadowOf(activity).nextStartedActivity.dataString)
        // The completed export closes the export screen too.
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
    }

    /**
     * With OCR approved and a note never recognised, the Miro export asks first; "export without" goes on to the review
     * of the notes, whose Next goes on to the teams. Only that first answer is logged, not the cancel of the prompt
     * going away after it.
     */
    @Test
    fun unrecognisedNotesAskForOcrBeforeTheTeams() {
        component.approveOcrAndAddAnUnrecognisedNoteToTheWelcomeBoard()
        component.analyticsProvider.get().setEnabled(true)
        val (_, miro) = openMiroExport(review = false)
        idleUntil { miro.childFragmentManager.fragments.any { it is MiroOcrPromptFragment && it.view != null } }
        val prompt = miro.childFragmentManager.fragments.filterIsInstance<MiroOcrPromptFragment>().single()
        prompt.binding.actionSkip.performClick()
        nextFromTheReview(miro)
        idleUntil { miro.childFragmentManager.fragments.singleOrNull() is MiroSelectTeamFragment }
        assertEquals(listOf("skip"), Firebase.analytics.events.filter { it.first == "Sharing_Miro_OCR" }.map { it.second.getString("result") })
    }

    /** The board deleted while its Miro export is open: nothing is left to export, so both screens close. */
    @Test
    fun deletedBoardEndsTheExport() {
        val (activity, miro) = openMiroExport()
        idleUntil { miro.childFragmentManager.fragments.any { it is MiroSelectTeamFragment && it.view != null } }
        component.databaseProvider.get().boardQueries.deleteBoards(setOf(component.welcomeBoard().uuid))
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
    }

    /** Back while the export runs cancels it (the service's cancel action) and leaves both screens open. */
    @Test
    fun backCancelsARunningExport() {
        val (activity, miro) = openMiroExport()
        val (screen, _) = signInFromTheTeamList(miro)
        screen.binding.toolbar.menu.performIdentifierAction(R.id.action_export, 0)
        val exportId = shadowOf(app).nextStartedService.getStringExtra(BaseExportService.EXTRA_EXPORT_ID)

        miro.requireDialog().onBackPressed()
        val cancel = shadowOf(app).nextStartedService
        assertEquals(listOf(BaseExportService.ACTION_CANCEL, exportId), listOf(cancel.action, cancel.getStringExtra(BaseExportService.EXTRA_EXPORT_ID)))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(miro.isAdded && activity.supportFragmentManager.fragments.any { it is ExportBoardFragment })
    }

    /** The screen recreated while its export runs still lists the teams, so after that export is cancelled a team can be exported to again. */
    @Test
    fun exportCancelledAfterRecreationLeavesTheTeamToExportTo() {
        val (_, miro) = openMiroExport()
        val (screen, _) = signInFromTheTeamList(miro)
        screen.binding.toolbar.menu.performIdentifierAction(R.id.action_export, 0)
        val exportId = screen.currentExportId!!
        val activity = controller!!.recreate().get()
        fun recreated() = activity.supportFragmentManager.fragments.filterIsInstance<ExportBoardFragment>().flatMap { it.childFragmentManager.fragments }
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<MiroSelectTeamFragment>().singleOrNull { it.view != null }
        idleUntil { recreated() != null }
        val again = recreated()!!
        again.viewModel.miroBoardExporter.publishProgress(exportId, ExportCancelled)
        idleUntil { again.exportState === ExportState.Idle }
        assertEquals("Stub Team", again.teamAdapter.selectedTeam?.name)
        assertTrue(again.binding.toolbar.menu.findItem(R.id.action_export).isEnabled)
    }
}
