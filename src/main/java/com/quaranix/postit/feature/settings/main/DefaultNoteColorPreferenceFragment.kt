/*
 * Lets the user pick the default note colour from a dialog and reports the outcome through
 * resultCallbacks. createDialog puts NoteColorAdapter in a vertical RecyclerView inside an
 * AlertDialog, and a tap posts a POSITIVE ActionResult and dismisses. onDialogReady then adds
 * scroll indicators to that list, and cancelling the dialog posts a CANCELED result instead.
 */
package com.quaranix.postit.feature.settings.main

import app.fragment.FragmentFactory
import app.support.fragmentFactoryOf

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseDialogFragment
import app.databinding.SettingsDialogTitleBinding
import app.fragment.requireArgs
import app.fragment.resultCallbacks
import app.content.NoteColor
import app.identity.NoteColorAdapter
import app.ui2.ActionResult
import app.ui2.DialogResultCode

class DefaultNoteColorPreferenceFragment : BaseDialogFragment() {
  companion object {
    /** Opens this dialog on the given colour; its result is the picked colour's [ActionResult]. */
    val dialogFactory: FragmentFactory<NoteColor, ActionResult> = fragmentFactoryOf(DefaultNoteColorPreferenceFragment::class.java)
  }

  override fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): Dialog {
    val context = requireContext()
    // The colour passed in through dialogFactory is the current default, and the adapter marks it
    // as selected.
    val selectedColor = requireArgs<NoteColor>()
    val colorAdapter = NoteColorAdapter(context, selectedColor).apply {
      // A tap on a color returns its constant and position (as app.identity.ItemClickListener
      // kind 0 does) and closes the dialog; dismissAllowingStateLoss avoids a crash if the tap
      // lands after state has been saved.
      setItemClickListener { holder ->
        val position = holder.bindingAdapterPosition
        // The position indexes NoteColor.values(), so a tap on the row at position 2 reports
        // values()[2].constant together with 2.
        resultCallbacks(ActionResult(DialogResultCode.POSITIVE, null, NoteColor.values()[position].constant, position))
        dismissAllowingStateLoss()
      }
    }

    return AlertDialog.Builder(requireContext()).apply {
      // Inflates the shared settings title, sets its subtitle to this setting's name, and gives
      // its titleView to the dialog as the custom title.
      setCustomTitle(SettingsDialogTitleBinding.inflate(inflater).run {
        subtitleView.setText(R.string.settings_defaultNoteColor_title)
        return@run titleView
      })
      setView(RecyclerView(requireContext()).apply {
        // The id lets onDialogReady find this list again in the built dialog.
        id = R.id.recycler_view
        adapter = colorAdapter
        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // Opens the list at the current default's row, which is found by its index in the
        // adapter's colours.
        scrollToPosition(colorAdapter.colors.indexOf(colorAdapter.selectedColor))
      })
      setNegativeButton(R.string.general_cancel_action) { _, _ ->
        dismissAllowingStateLoss()
      }
    }.create()
  }

  override fun onDialogReady(dialog: Dialog) {
    val gridView = dialog.findViewById<View>(R.id.recycler_view)

    // Passing the same flags as both indicators and mask turns on the top and bottom indicators
    // together.
    ViewCompat.setScrollIndicators(
      gridView,
      ViewCompat.SCROLL_INDICATOR_TOP or ViewCompat.SCROLL_INDICATOR_BOTTOM,
      ViewCompat.SCROLL_INDICATOR_TOP or ViewCompat.SCROLL_INDICATOR_BOTTOM
    )
  }

  override fun onCancel(dialog: DialogInterface) {
    // A cancel reports CANCELED with no colour or position, so the caller can tell it apart from a
    // pick.
    resultCallbacks(ActionResult(DialogResultCode.CANCELED))
  }
}
