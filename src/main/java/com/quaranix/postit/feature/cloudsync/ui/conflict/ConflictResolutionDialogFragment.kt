/*
 * Shows a dialog that asks how to settle a sync conflict for one board, driven by arguments giving
 * the board id, name and conflict type. onViewCreated sets the description text and option layout
 * for the conflict type. onStart then has the view model load the board and rebinds the option
 * labels with local and remote change dates each time its selection emits. The cancel button, a
 * dialog cancel and the confirm button each report a resolution through resultCallbacks, and the
 * confirm button reports the option checked in e.
 */
package com.quaranix.postit.feature.cloudsync.ui.conflict

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.fragment.requireArgs
import app.fragment.resultCallbacks
import app.notes2.Board
import app.shape.MathUtils
import app.ui2.viewBinding
import cloudsync.conflict.CancelResolution
import cloudsync.conflict.ConflictArguments
import cloudsync.conflict.ConflictBindingInflater
import cloudsync.conflict.ConflictResolutionViewModel
import cloudsync.conflict.EditConflictResolution
import cloudsync.conflict.KeepBothResolution
import cloudsync.conflict.UseLocalResolution
import cloudsync.conflict.UseRemoteResolution
import com.quaranix.postit.R
import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import flows.collectIn
import java.text.DateFormat
import java.util.Date

internal class ConflictResolutionDialogFragment : Hilt_ConflictResolutionDialogFragment() {

  private val binding by viewBinding(ConflictBindingInflater)

  private val viewModel by viewModels<ConflictResolutionViewModel>()


  init {
    // Create the ViewModel as soon as the fragment is created
    lifecycle.addObserver(object : DefaultLifecycleObserver {
      override fun onCreate(owner: LifecycleOwner) {
        // Removed before touching viewModel so this observer runs only once, on the first
        // onCreate.
        lifecycle.removeObserver(this)
        viewModel
      }
    })
  }

  override fun onStart() {
    super.onStart()
    // Runs on every onStart, so the subscription and the load are repeated each time the dialog
    // starts again.
    viewModel.selection
      .collectIn(lifecycleHelper.startedScope) { bindConflictOptions(it) }
    viewModel.loadFragment(requireArgs<ConflictArguments>().boardUuid)
  }

  /**
   * Rebuilds the two option labels. A null state, as passed from onViewCreated, or a missing board
   * or index leaves the dates null, so only the plain labels are shown.
   */
  private fun bindConflictOptions(conflictState: Pair<Board?, IndexFileResponse?>?) {
    val description = getString(R.string.cloudSync_syncConflictDetected_dialogModifiedLabel)
    val dateFormat = DateFormat.getDateTimeInstance()

    // The local date falls back to creationDate when the board has no changeTimestamp; both values
    // go through Date.from as Instants.
    val localChangeDate = conflictState?.first?.run { dateFormat.format(Date.from(changeTimestamp ?: creationDate)) }
    // The remote changedTimestamp is taken as epoch milliseconds, as Date(Long) expects.
    val remoteChangeDate = conflictState?.second?.changedTimestamp?.let { dateFormat.format(Date(it)) }

    val localOption: String
    val remoteOption: String
    val showLocalDate: Boolean
    val showRemoteDate: Boolean
    // A date is shown only for a side that still has the board and a known time; the deleted side
    // in either delete conflict never shows one.
    when (requireArgs<ConflictArguments>().conflictType) {
      EditConflictResolution.EDITS -> {
        localOption = getString(R.string.cloudSync_syncConflictKeepThis_dialogOption)
        remoteOption = getString(R.string.cloudSync_syncConflictKeepServer_dialogOption)
        showLocalDate = localChangeDate != null
        showRemoteDate = remoteChangeDate != null
      }

      EditConflictResolution.DELETE_LOCAL_EDIT_SERVER -> {
        localOption = getString(R.string.cloudSync_syncEditDeleteConflictDelete_dialogOption)
        remoteOption = getString(R.string.cloudSync_syncDeleteEditConflictRestore_dialogOption)
        showLocalDate = false
        showRemoteDate = remoteChangeDate != null
      }

      EditConflictResolution.DELETE_SERVER_EDIT_LOCAL -> {
        localOption = getString(R.string.cloudSync_syncEditDeleteConflictKeep_dialogOption)
        remoteOption = getString(R.string.cloudSync_syncEditDeleteConflictDelete_dialogOption)
        showLocalDate = localChangeDate != null
        showRemoteDate = false
      }
    }
    binding.f.text = if (showLocalDate) {
      // The option label and a small gray second line holding the description and the formatted
      // date are parsed together as legacy-mode HTML.
      Html.fromHtml(localOption + "<br><small><font color=\"gray\">$description $localChangeDate</font></small>", Html.FROM_HTML_MODE_LEGACY)
    } else {
      localOption
    }

    binding.g.text = if (showRemoteDate) {
      Html.fromHtml(remoteOption + "<br><small><font color=\"gray\">$description $remoteChangeDate</font></small>", Html.FROM_HTML_MODE_LEGACY)
    } else {
      remoteOption
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    // Adjust the UI based on the conflict type
    when (requireArgs<ConflictArguments>().conflictType) {
      EditConflictResolution.EDITS -> {
        binding.c.text = getString(R.string.cloudSync_syncConflictDetected_dialogDescription)
      }

      EditConflictResolution.DELETE_LOCAL_EDIT_SERVER -> {
        // The board name from the arguments is formatted into the description string.
        binding.c.text = getString(R.string.cloudSync_syncDeleteEditConflictDetected_dialogDescription, requireArgs<ConflictArguments>().boardName)
        // The option d, which the confirm handler maps to KeepBothResolution, is hidden for delete
        // conflicts.
        binding.d.isVisible = false
        // Place the restore option first and select it
        binding.e.apply {
          // Removing and re-adding g at index 0 moves it to the top of e, and check then selects
          // it by id.
          removeView(binding.g)
          addView(binding.g, 0)
          check(binding.g.id)
        }
      }

      EditConflictResolution.DELETE_SERVER_EDIT_LOCAL -> {
        binding.c.text = getString(R.string.cloudSync_syncEditDeleteConflictDetected_dialogDescription, requireArgs<ConflictArguments>().boardName)
        binding.d.isVisible = false
      }
    }

    // Fills the labels without dates so the options have text before the view model first emits.
    bindConflictOptions(null)

    binding.b.setOnClickListener {
      resultCallbacks(CancelResolution(requireArgs<ConflictArguments>().boardUuid))
      dismiss()
    }

    // The checked option is the answer: this copy, the server's, or both.
    binding.h.setOnClickListener {
      val boardUuid = requireArgs<ConflictArguments>().boardUuid
      // The checked id maps to a resolution, and when no option is checked the else branch throws
      // IllegalStateException.
      val resolution = when (binding.e.checkedRadioButtonId) {
        binding.f.id -> UseLocalResolution(boardUuid)
        binding.g.id -> UseRemoteResolution(boardUuid)
        binding.d.id -> KeepBothResolution(boardUuid)
        else -> error("No radio button selected")
      }
      resultCallbacks(resolution)
      dismiss()
    }
  }

  /**
   * Only reports a cancel, so a back press or touch outside the dialog produces a CancelResolution
   * for this board.
   */
  @Suppress("MissingSuperCall")
  override fun onCancel(dialog: DialogInterface) {
    resultCallbacks(CancelResolution(requireArgs<ConflictArguments>().boardUuid))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Resolves the theme's materialAlertDialogTheme attribute to a style resource, and
    // STYLE_NO_TITLE drops the window title; this is set in onCreate, before the dialog is built.
    val themeResId = MathUtils.resolveThemeValue(requireContext(), R.attr.materialAlertDialogTheme).resourceId
    setStyle(STYLE_NO_TITLE, themeResId)
  }
}
