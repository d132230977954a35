/*
 * Shows AlertDialogFragment in a bare AppCompat activity, with an ImageTextConfig passed under the
 * contract's input key. Every ActionResult delivered to the fragment result listener for request
 * key "choice" is collected. Each test drives the dialog's list or its positive button, then
 * checks the results and whether the dialog is still shown.
 */
package com.quaranix.postit.common.ui

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.ui.util.BooleanStrings.Companion.setRequestKey
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import app.ui2.ListItem2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertDialogFragmentTest {

    class HostActivity : AppCompatActivity()

    /**
     * The config goes in the arguments under the input key. Results arrive as a parcelable under
     * the result key, on the listener for the request key set here.
     */
    private fun show(config: ImageTextConfig, results: MutableList<ActionResult>): AlertDialogFragment {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.setFragmentResultListener("choice", activity) { _, bundle ->
            @Suppress("DEPRECATION")
            results += bundle.getParcelable<ActionResult>("com.melsanor.apputils.android.fragment.contract:result")!!
        }
        val fragment = AlertDialogFragment()
        fragment.arguments = bundleOf("com.melsanor.apputils.android.fragment.contract:input" to config)
        fragment.setRequestKey("choice")
        fragment.show(activity.supportFragmentManager, "choice")
        /**
         * Lets the show transaction run, so the dialog exists before the test reads it.
         */
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /** Without a positive button, choosing an item is final: its key and index come back. */
    @Test
    fun choosingAnItemReturnsItsKeyAndIndex() {
        val results = mutableListOf<ActionResult>()
        val fragment = show(ImageTextConfig().apply {
            startText = "Sort by"
            items = listOf(ListItem2("Name", "name"), ListItem2("Date", "date"))
        }, results)
        val list = (fragment.dialog as AlertDialog).listView
        // Clicks the second item (index 1), passing a view built by the list's own adapter.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1L)
        shadowOf(Looper.getMainLooper()).idle()

        // The single result carries POSITIVE, a null second field, key "date" and index 1. The
        // dialog is dismissed, so fragment.dialog is null.
        assertEquals(listOf(ActionResult(DialogResultCode.POSITIVE, null, "date", 1)), results)
        assertNull(fragment.dialog)
    }

    /** With a positive button the choice waits for it; the button is enabled once an item is chosen. */
    @Test
    fun positiveButtonWaitsForAChoice() {
        val results = mutableListOf<ActionResult>()
        val fragment = show(ImageTextConfig().apply {
            // Setting topText gives the dialog a positive button labelled OK.
            topText = "OK"
            items = listOf(ListItem2("Name", "name"), ListItem2("Date", "date"))
        }, results)
        val dialog = fragment.dialog as AlertDialog
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(false, ok.isEnabled)
        // A null view is enough here. Selecting item 0 only enables the button and delivers
        // nothing.
        dialog.listView.performItemClick(null, 0, 0L)
        assertEquals(true, ok.isEnabled)
        assertEquals(emptyList<ActionResult>(), results)

        // Only the click on OK delivers the chosen item: key "name" at index 0.
        ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(ActionResult(DialogResultCode.POSITIVE, null, "name", 0)), results)
    }
}
