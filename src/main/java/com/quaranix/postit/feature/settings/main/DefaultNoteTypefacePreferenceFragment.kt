/*
 * Lets the user pick the default note typeface from a dialog and reports the pick or a cancel
 * through resultCallbacks. Hilt injects the typeface source, and createDialog reads its list
 * together with the selected id from the TypefaceArguments. The list is shown as a vertical
 * RecyclerView, and onDialogReady adds scroll indicators to it.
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
import dagger.hilt.android.AndroidEntryPoint
import app.databinding.SettingsDialogTitleBinding
import app.fragment.requireArgs
import app.fragment.resultCallbacks
import javax.inject.Inject
import app.content.Typefaces
import app.identity.TypefaceAdapter
import app.identity.TypefaceArguments
import app.ui2.ActionResult
import app.ui2.DialogResultCode

@AndroidEntryPoint
class DefaultNoteTypefacePreferenceFragment : Hilt_DefaultNoteTypefacePreferenceFragment() {
  companion object {
    /** Opens this dialog on the given typeface id; its result is the picked typeface's [ActionResult]. */
    internal val dialogFactory: FragmentFactory<TypefaceArguments, ActionResult> = fragmentFactoryOf(DefaultNoteTypefacePreferenceFragment::class.java)
  }

  /**
   * The same list fills the adapter and, in the tap listener, turns a picked typeface back into
   * its position.
   */
  @Inject lateinit var noteTypefaceRepository: Typefaces

  override fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): Dialog {
    val typefaceAdapter = TypefaceAdapter(
      context = requireContext(),
      typefaces = noteTypefaceRepository.typefaceList,
      selectedTypefaceId = requireArgs<TypefaceArguments>().typefaceId,
      // A tap returns the typeface id and its position, as the colour dialog returns its pick.
      listener = { typeface ->
        val position = noteTypefaceRepository.typefaceList.indexOf(typeface)
        resultCallbacks(ActionResult(DialogResultCode.POSITIVE, null, typeface.id, position))
        dismissAllowingStateLoss()
      }
    )

    return AlertDialog.Builder(requireContext()).apply {
      setCustomTitle(SettingsDialogTitleBinding.inflate(inflater).run {
        subtitleView.setText(R.string.settings_defaultNoteTypeface_title)
        return@run titleView
      })
      setView(RecyclerView(requireContext()).apply {
        // The id lets onDialogReady find this list again in the built dialog.
        id = R.id.recycler_view
        adapter = typefaceAdapter
        layoutManager = createLayoutManager()

        // Matches the selected id against each entry, so if the second typeface is selected the
        // list opens scrolled to position 1.
        val position = typefaceAdapter.typefaces.indexOfFirst {
          it.id == typefaceAdapter.selectedTypefaceId
        }

        scrollToPosition(position)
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
    // A cancel reports CANCELED with no typeface id or position, so the caller can tell it apart
    // from a pick.
    resultCallbacks(ActionResult(DialogResultCode.CANCELED))
  }

  /**
   * Vertical and not reversed, the same layout the colour dialog uses.
   */
  private fun createLayoutManager() = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
}
