/*
 * Hosts a Material bottom sheet that draws behind the system bars, pads itself from window insets
 * and, on ChromeOS, tints the status bar to match the dimmed backdrop. Its reveal is staged across
 * calls: onViewCreated turns a collapsed sheet hidden, onStart notes the hidden state before
 * super.onStart, hides it again, then collapses it once onStartedSuspend returns. Back keys reach
 * handleBackPress through the dialog's key listener.
 */
package com.quaranix.postit.common.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import com.melsanor.apputils.appcompat.ui.ColorAlpha
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quaranix.postit.R
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.analytics.SharingAnalytics
import app.shape.MathUtils
import app.ui2.ChildFragmentsHost
import app.ui2.StartedStateProvider
import app.ui2.ViewBindingProperty
import graphics.resolveFloatAttr
import app.content.DeviceInfo

/**
 * A [BottomSheetDialogFragment] that sets up the sheet's window, closes on back press when
 * cancelable and keeps the sheet hidden while it starts.
 */
abstract class BottomSheetFragment(private val tag: String?) : BottomSheetDialogFragment(),
  ChildFragmentsHost,
  StartedStateProvider {
  /**
   * Must be set before onResume whenever tag is non-null; it is cast to AnalyticsTracker there, so
   * any other implementation throws ClassCastException.
   */
  lateinit var analytics: SharingAnalytics

  /**
   * When set, onCreateView builds the content through it instead of the superclass.
   */
  var viewProvider: ViewBindingProperty<*>? = null

  var started = false

  final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    if (DeviceInfo.isChromeOs) {
      val useDimming = MathUtils.getThemeBoolean(dialog.context, android.R.attr.backgroundDimEnabled)
      // Styles the status bar to match the dialog's backdrop, accounting for any dimming.
      val parentContext = parentFragment?.context ?: requireActivity()
      // The alpha is set to full here and again after compositing, so the bar colour always ends up
      // fully opaque.
      var statusBarColor = ColorUtils.setAlphaComponent(MathUtils.getThemeColor(parentContext, android.R.attr.statusBarColor), 0xff)
      val window = dialog.window!!
      // With dimming on, the theme's dim amount scales black's alpha, and that colour is
      // composited over the opaque bar colour so the bar matches the dimmed content behind the
      // sheet.
      if (useDimming) {
        val dimFactor = dialog.context.resolveFloatAttr(android.R.attr.backgroundDimAmount)
        val dimColor = ColorAlpha.withAlphaScale(Color.BLACK, dimFactor)
        statusBarColor = ColorUtils.setAlphaComponent(
          ColorUtils.compositeColors(dimColor, ColorUtils.setAlphaComponent(statusBarColor, 0xff)),
          0xff,
        )
      }
      window.statusBarColor = statusBarColor
    }
    return dialog
  }

  /**
   * Cancelable and cancel-on-touch-outside both follow isCancelable; a back key-down not flagged
   * canceled goes to handleBackPress, whose result says whether the key is consumed, and every
   * other key returns false for default handling.
   */
  final override fun setupDialog(dialog: Dialog, style: Int) {
    dialog.setCancelable(isCancelable)
    dialog.setCanceledOnTouchOutside(isCancelable)
    dialog.setOnKeyListener { _, keyCode, keyEvent ->
      if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_DOWN && (keyEvent.flags and KeyEvent.FLAG_CANCELED) == 0) {
        handleBackPress()
      } else {
        false
      }
    }
  }

  /** Called from [onStart] when the sheet starts out hidden. */
  open suspend fun onStartedSuspend() = Unit

  /**
   * Dismisses and consumes the key only when cancelable; false lets the dialog handle it.
   * Subclasses override to intercept back.
   */
  open fun handleBackPress(): Boolean {
    if (isCancelable) {
      dismiss()
      return true
    }
    return false
  }

  final override fun isStarted(): Boolean = started

  final override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    viewProvider?.let {
      return it.createView(inflater, container)
    }
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // On ChromeOS a BaseFragment parent refreshes its system bars once the sheet is gone.
    if (DeviceInfo.isChromeOs) {
      (parentFragment as? BaseFragment)?.updateSystemBars()
    }
  }

  override fun hasVisibleChildFragment() = false

  final override fun onResume() {
    super.onResume()
    // Each resume with a non-null tag logs one event named by the tag with no parameters, launched
    // once the lifecycle is at least created.
    tag?.let {
      lifecycle.coroutineScope.launchWhenCreated { (analytics as AnalyticsTracker).trackEvent(AnalyticsEvent(it, emptyMap())) }
    }
  }

  final override fun onStart() {
    started = true
    val sheetDialog = dialog as BottomSheetDialog
    // Read before super.onStart, since starting a BottomSheetDialog moves a hidden sheet to
    // collapsed.
    val startsHidden = sheetDialog.behavior.state == BottomSheetBehavior.STATE_HIDDEN
    super.onStart()
    // Re-hides the sheet and collapses it only after onStartedSuspend finishes; the coroutine
    // pauses below started and is cancelled on destroy.
    if (startsHidden) {
      sheetDialog.behavior.state = BottomSheetBehavior.STATE_HIDDEN
      lifecycleScope.launchWhenStarted {
        onStartedSuspend()
        sheetDialog.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
      }
    }
  }

  final override fun onStop() {
    super.onStop()
    started = false
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val sheetDialog = dialog as BottomSheetDialog
    val typedValue = TypedValue()
    // A dimension value gives the sheet a pixel width; any other type makes it MATCH_PARENT below.
    resources.getValue(R.dimen.bottomSheet_width, typedValue, true)

    val container = sheetDialog.findViewById<ViewGroup>(R.id.container)!!
    val coordinator = sheetDialog.findViewById<View>(R.id.coordinator)!!
    val bottomSheet = sheetDialog.findViewById<View>(R.id.design_bottom_sheet)!!
    // With fitsSystemWindows off, the listener applies insets itself: side and top insets pad the
    // container, the bottom inset pads the sheet, and the insets pass on unconsumed.
    container.fitsSystemWindows = false
    ViewCompat.setOnApplyWindowInsetsListener(container) { _, insets ->
      // Keep the sheet clear of the system bars
      val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
      container.updatePadding(left = systemBars.left, top = systemBars.top, right = systemBars.right)
      bottomSheet.updatePadding(bottom = systemBars.bottom)
      insets
    }
    coordinator.fitsSystemWindows = false

    // Copies the owner activity's decor flags (none without an owner window); the light navigation
    // bar flag is then set or cleared from the theme.
    view.systemUiVisibility = view.systemUiVisibility or (sheetDialog.ownerActivity?.window?.decorView?.systemUiVisibility ?: 0)
    ViewGeometry.layoutBehindSystemBars(view)
    view.systemUiVisibility = if (MathUtils.getThemeBoolean(requireContext(), R.attr.lightNavigationBar)) {
      view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    } else {
      view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
    }
    ViewGeometry.padForSystemBars(bottomSheet, 135, true)

    bottomSheet.updateLayoutParams {
      width = if (typedValue.type == TypedValue.TYPE_DIMENSION) {
        TypedValue.complexToDimensionPixelSize(typedValue.data, bottomSheet.resources.displayMetrics)
      } else {
        ViewGroup.LayoutParams.MATCH_PARENT
      }
    }
    // Hidden here so onStart can reveal it after onStartedSuspend.
    if (sheetDialog.behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
      // Start out hidden
      sheetDialog.behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
  }
}
