/*
 * Configuration screen for a notes widget: it reads the widget id from the launching intent,
 * presets a cancelled result, and on continue saves the toggle state and reports success. The
 * can_cancel extra controls whether outside taps and the cancel button can dismiss the screen.
 * When cancelling is not allowed, settings are also saved on destroy.
 */
package com.quaranix.postit.feature.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import app.notes.core.feature.widget.WidgetSettings
import app.notes.core.feature.widget.WidgetSettingsImpl
import app.notes.core.feature.widget.WidgetUpdater
import app.notes.core.feature.widget.databinding.ActivityNotesWidgetConfigBinding
import app.notes.core.ui.common.BaseActivity
import s.b.k.n

public class NotesWidgetConfigActivity : BaseActivity() {
  /**
   * Defaults to true when the extra is absent, and reads the intent again on each access.
   */
  public val canCancel: Boolean get() = intent.getBooleanExtra(EXTRA_CAN_CANCEL, true)
  public var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID

  public lateinit var binding: ActivityNotesWidgetConfigBinding
  public lateinit var settings: WidgetSettings
  public lateinit var updater: WidgetUpdater

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setFinishOnTouchOutside(canCancel)

    binding = ActivityNotesWidgetConfigBinding.inflate(layoutInflater)
    setContentView(binding.root)

    appWidgetId = intent?.extras?.getInt(
      AppWidgetManager.EXTRA_APPWIDGET_ID,
      AppWidgetManager.INVALID_APPWIDGET_ID
    ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

    // Set first so that any exit other than continue, including back, reports cancellation for
    // this widget id.
    setResult(
      RESULT_CANCELED,
      Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    )

    binding.continueButton.setOnClickListener {
      saveSettings()
      setResult(
        RESULT_OK,
        Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
      )
      finish()
    }

    binding.cancelButton.isVisible = canCancel
    binding.cancelButton.setOnClickListener {
      finish()
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    // Without a cancel option, leaving the screen keeps the current choice.
    if (canCancel.not()) {
      saveSettings()
    }
  }

  public fun saveSettings() {
    val settingsImpl = settings as WidgetSettingsImpl
    // The key is derived from the widget id, so each widget instance keeps its own setting; the
    // update then redraws only that widget.
    n.y1(settingsImpl.preferences, settingsImpl.prefsKey(appWidgetId), binding.transparentButton.isChecked)
    val widgetId = appWidgetId
    updater.update(widgetId)
  }

  public companion object {
    public const val EXTRA_CAN_CANCEL: String = "can_cancel"
  }
}
