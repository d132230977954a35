package com.quaranix.postit.feature.whatsnew

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.Arguments
import app.ui2.FragmentContainerActivity
import app.whatsnew.WhatsNewScreen
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.RoundedHeaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class WhatsNewScreenTest {

    class ReleaseActivity : FragmentContainerActivity({ WhatsNewScreen().createFragment(Arguments(0L, "whats_new_release")) })
    class HistoryActivity : FragmentContainerActivity({ WhatsNewScreen().createFragment(Arguments(0L, "release_notes")) })

    /** On a new version the screen lists the release's new features; "got it" closes it. */
    @Test
    fun releaseModeShowsTheNewFeaturesAndCloses() {
        val controller = Robolectric.buildActivity(ReleaseActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Boards", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text)
        // The intro has run: touches reach the screen again, and confetti has fallen over the header.
        assertTrue(activity.findViewById<View>(R.id.coordinatorLayout).isEnabled)
        assertTrue(activity.findViewById<RoundedHeaderView>(R.id.header).drawable!!.started)

        activity.findViewById<View>(R.id.actionButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.fragment_container))
        // Destroyed so that a later test's night-mode change does not recreate it.
        controller.destroy()
    }

    /** The header over the release's features is filled with the header colour (its layout sets none of its own). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun releaseHeaderIsFilledWithTheHeaderColour() {
        val controller = Robolectric.buildActivity(ReleaseActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val header = controller.get().findViewById<RoundedHeaderView>(R.id.header)
        header.layout(0, 0, 1000, 600)
        val bitmap = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).also { header.draw(Canvas(it)) }
        val pixels = IntArray(1000 * 600).also { bitmap.getPixels(it, 0, 1000, 0, 0, 1000, 600) }
        assertTrue(pixels.count { it == header.context.getColor(R.color.colorHeader) } > pixels.size / 2)
        controller.destroy()
    }

    /** From settings the screen lists the version history with each version's changes. */
    @Test
    fun historyModeListsTheReleaseNotes() {
        val controller = Robolectric.buildActivity(HistoryActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("1.0.0", row.findViewById<TextView>(R.id.version).text)
        assertEquals("- First release", row.findViewById<TextView>(R.id.description).text.toString())
        controller.destroy()
    }
}
