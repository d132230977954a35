/*
 * Opens the settings screen in Robolectric, goes to the linked services list and waits until its
 * Miro row is bound, then checks that the row's button reads "Learn more" and that clicking it
 * starts an activity for a page on miro.com.
 */
package galbevel

import app.ui2.FragmentContainerActivity
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.settings.row
import com.quaranix.postit.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionViewHolderTest {

    class ScreenActivity : FragmentContainerActivity(MainSettingsFragment::class.java)

    /** With no Miro team linked, the linked services' Miro card opens Miro's page about the partnership. */
    @Test
    fun miroCardOpensItsAboutPage() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        row(activity, "Linked services").performClick()
        lateinit var holder: ActionViewHolder
        idleUntil {
            // The fragment can be on the back stack before its view exists, so a missing view or
            // list gives an item count of 0, an empty search, and a false result for this round.
            val list = (activity.supportFragmentManager.fragments.last() as? GalbeVelFragment)?.takeIf { it.view != null }?.binding?.recyclerView
            (0 until (list?.adapter?.itemCount ?: 0)).map { list!!.findViewHolderForAdapterPosition(it) }.filterIsInstance<ActionViewHolder>()
                .firstOrNull { it.serviceInfo?.service == GalbeVelViewModel.Service.MIRO }?.also { holder = it } != null
        }
        assertEquals("Learn more", (holder.actionButton as android.widget.TextView).text.toString())
        holder.actionButton.performClick()
        /**
         * Only the host of the started intent's data is compared, so any path or query on miro.com
         * passes.
         */
        assertEquals("miro.com", shadowOf(activity).nextStartedActivity.data?.host)
    }
}
