/*
 * Shows the default note colour dialog in a bare host activity and reads what it reports through
 * the fragment result API. show() passes the current colour as the input argument and sets the
 * request key. The host registers a listener for that key before showing, so each result is
 * appended to results. Idling the main looper after each step runs the pending fragment
 * transactions and result deliveries.
 */
package com.quaranix.postit.feature.settings.main

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.content.NoteColor
import app.ui.util.BooleanStrings.Companion.setRequestKey
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import com.quaranix.postit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultNoteColorPreferenceFragmentTest {
    /**
     * A plain AppCompat activity gives the dialog a fragment manager with no other screen in it.
     */
    class HostActivity : AppCompatActivity()

    /**
     * Every result delivered for the "color" key, in order; each test creates its own list.
     */
    private val results = mutableListOf<ActionResult>()

    private fun show(selected: NoteColor): DefaultNoteColorPreferenceFragment {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        /**
         * Registered before show(), so a result from the dialog is not missed; the activity is the
         * lifecycle owner.
         */
        activity.supportFragmentManager.setFragmentResultListener("color", activity) { _, bundle ->
            @Suppress("DEPRECATION")
            results += bundle.getParcelable<ActionResult>("com.melsanor.apputils.android.fragment.contract:result")!!
        }
        val fragment = DefaultNoteColorPreferenceFragment()
        /**
         * The current default is passed under the input key, and the dialog marks it as selected.
         */
        fragment.arguments = bundleOf("com.melsanor.apputils.android.fragment.contract:input" to selected)
        fragment.setRequestKey("color")
        fragment.show(activity.supportFragmentManager, "color")
        /**
         * Runs the show transaction, so the dialog and its list exist before return.
         */
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /** The list marks the current default; a tap returns the chosen colour's constant and position. */
    @Test
    fun tappingAColourReturnsItAndCloses() {
        val fragment = show(NoteColor.POPPY)
        val list = fragment.dialog!!.findViewById<RecyclerView>(R.id.recycler_view)
        // List positions follow NoteColor's ordinals, so the current default's row is found at its
        // ordinal.
        assertTrue(list.findViewHolderForAdapterPosition(NoteColor.POPPY.ordinal)!!.itemView.isSelected)
        val row = list.findViewHolderForAdapterPosition(NoteColor.NEON_PINK.ordinal)!!.itemView as TextView
        assertEquals("Neon Pink", row.text.toString())

        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // A tap gives one POSITIVE result with the colour's constant and its position: neon-pink
        // at 3, the ordinal used to find the row.
        assertEquals(listOf(ActionResult(DialogResultCode.POSITIVE, null, "neon-pink", 3)), results)
        // The dialog is gone once the choice is made.
        assertNull(fragment.dialog)
    }

    @Test
    fun backReportsCanceled() {
        val fragment = show(NoteColor.DEFAULT)
        // Cancelling stands for Back here: it gives one CANCELED result, with the other
        // ActionResult fields left at their defaults.
        fragment.dialog!!.cancel()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(ActionResult(DialogResultCode.CANCELED)), results)
    }
}
