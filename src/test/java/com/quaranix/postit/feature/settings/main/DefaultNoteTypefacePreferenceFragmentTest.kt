/*
 * Checks the typeface picker dialog on its own. A host activity registers a fragment-result
 * listener under the request key "typeface", and the fragment is shown with "kalam" as the current
 * typeface. The test checks that the list has five entries and that the current one is checked. It
 * then taps an entry and checks that exactly one ActionResult naming that entry reaches the
 * listener, and that the dialog has closed.
 */
package com.quaranix.postit.feature.settings.main

import android.os.Looper
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.identity.TypefaceArguments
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
class DefaultNoteTypefacePreferenceFragmentTest {
    /**
     * A bare AppCompatActivity that holds the dialog; it needs no layout of its own.
     */
    class HostActivity : AppCompatActivity()

    /** The injected typefaces are listed with the current one checked; a tap returns the pick. */
    @Test
    fun tappingATypefaceReturnsItsIdAndCloses() {
        /**
         * Collects every result delivered under the request key, so the final assert also catches
         * a duplicate delivery.
         */
        val results = mutableListOf<ActionResult>()
        /**
         * setup() drives the activity to resumed, so the listener registered next is active at
         * once.
         */
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        /**
         * Keyed "typeface" to match setRequestKey below; with the activity as lifecycle owner,
         * results are delivered only while it is started.
         */
        activity.supportFragmentManager.setFragmentResultListener("typeface", activity) { _, bundle ->
            @Suppress("DEPRECATION")
            results += bundle.getParcelable<ActionResult>("com.melsanor.apputils.android.fragment.contract:result")!!
        }
        val fragment = DefaultNoteTypefacePreferenceFragment()
        /**
         * The input key carries TypefaceArguments("kalam"), which is the typeface the dialog must
         * show as checked.
         */
        fragment.arguments = bundleOf("com.melsanor.apputils.android.fragment.contract:input" to TypefaceArguments("kalam"))
        fragment.setRequestKey("typeface")
        fragment.show(activity.supportFragmentManager, "typeface")
        /**
         * Runs the pending show transaction and layout on the main looper; until then the dialog
         * and its view holders do not exist.
         */
        shadowOf(Looper.getMainLooper()).idle()

        val list = fragment.dialog!!.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(5, list.adapter!!.itemCount)
        /**
         * View holders exist only for laid-out rows, so the `!!` fails if a position has not been
         * bound.
         */
        val radio = { position: Int -> list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<RadioButton>(R.id.radio_button) }
        /**
         * With "kalam" passed in, the entry at adapter position 2 is expected to be the checked
         * one.
         */
        assertTrue(radio(2).isChecked)
        /**
         * Ties adapter position 1 to the repository's list order, so the tap below must return
         * "roboto-slab".
         */
        assertEquals("roboto-slab", fragment.noteTypefaceRepository.typefaceList[1].id)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        /**
         * The result carries POSITIVE, no second value, the picked id and its position, 1 here.
         */
        assertEquals(listOf(ActionResult(DialogResultCode.POSITIVE, null, "roboto-slab", 1)), results)
        /**
         * A null dialog shows that the fragment dismissed itself after delivering the pick.
         */
        assertNull(fragment.dialog)
    }
}
