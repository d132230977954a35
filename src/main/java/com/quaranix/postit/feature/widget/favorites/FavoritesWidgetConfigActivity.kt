/*
 * Configuration screen for a favorites widget: it starts with a cancelled result, stores the
 * chosen background in the widget settings when the primary view is tapped, pushes a render
 * through the updater and returns RESULT_OK. The can_cancel extra, true when absent, decides
 * whether touching outside or the secondary view may dismiss the screen. When it is false, leaving
 * without saving makes onDestroy close and remove the widget, and isSaved is what tells onDestroy
 * a save happened.
 */
package com.quaranix.postit.feature.widget.favorites

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.content.ErrorReporter
import android.widget.CompoundButton
import app.sync.BoardRepository
import app.widget.favorites.FavoritesWidgetUpdater
import app.widget.favorites.WidgetSize
import app.sync.SyncController
import app.ui.binding.MultiViewBinding
import com.quaranix.postit.feature.widget.NotesWidgetProvider
import com.quaranix.postit.feature.widget.common.WidgetBackground
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import com.quaranix.postit.feature.widget.common.delete
import com.quaranix.postit.feature.widget.common.withSettings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FavoritesWidgetConfigActivity: Hilt_FavoritesWidgetConfigActivity() {

    @Inject
    lateinit var widgetSettingsRepository: WidgetSettingsRepository

    @Inject
    lateinit var updater: FavoritesWidgetUpdater

    @Inject
    lateinit var boardRepository: SyncController

    companion object {
        const val UNSET_ID = 0
    }

    /**
     * Stays UNSET_ID (0) when the intent has no widget id; the secondary view then does nothing.
     */
    private var appWidgetId = UNSET_ID
    private lateinit var binding: MultiViewBinding
    private var isSaved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishOnTouchOutside(intent.getBooleanExtra("can_cancel", true))
        binding = MultiViewBinding.inflate(layoutInflater).also { setContentView(it.root) }

        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            UNSET_ID
        ) ?: UNSET_ID

        // Set before any user action so that leaving early reports a cancel for this id, which
        // stops the host from keeping the widget.
        setResult(
            RESULT_CANCELED,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        )

        binding.primaryView.setOnClickListener {
            lifecycleScope.launch {
                saveAndUpdateWidget()
            }
        }
        binding.secondaryView.visibility = if (!intent.getBooleanExtra("can_cancel", true))
            View.GONE else View.VISIBLE
        binding.secondaryView.setOnClickListener {
            if (appWidgetId != UNSET_ID) {
                // Only drops the stored settings; the result stays RESULT_CANCELED.
                widgetSettingsRepository.delete(appWidgetId)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A non-cancellable config closes and removes the widget when it finishes without saving;
        // GlobalScope is used because the activity's scope is already cancelled.
        if (!intent.getBooleanExtra("can_cancel", true) && isFinishing && !isSaved) {
            GlobalScope.launch {
                updater.closeWidgetById(appWidgetId, isRemoving = true)
            }
        }
    }

    private suspend fun saveAndUpdateWidget() {
        // A checked tertiary view means transparent; any other state means solid.
        val backgroundColor = when {
            (binding.tertiaryView as CompoundButton).isChecked -> WidgetBackground.TRANSPARENT
            else -> WidgetBackground.SOLID
        }
        val favorites = WidgetSettings.Widget.Favorites(backgroundColor)
        widgetSettingsRepository.update { settings ->
            settings.withSettings(appWidgetId, favorites)
        }

        val widgetInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId)
        // The size follows the provider class the widget is bound to: the large provider gives
        // LARGE, NotesWidgetProvider or missing info gives SMALL, and any other class is reported
        // and still falls back to SMALL.
        val widgetSize = when (val className = widgetInfo?.provider?.className) {
            LargeFavoritesWidgetProvider::class.java.name -> WidgetSize.LARGE
            NotesWidgetProvider::class.java.name -> WidgetSize.SMALL
            null -> WidgetSize.SMALL
            else -> {
                ErrorReporter.report(IllegalStateException(
                        "Unknown app widget provider for favorites: $className")
                )
                WidgetSize.SMALL
            }
        }
        // The injected SyncController is cast to BoardRepository, which throws ClassCastException
        // for any other implementation; the flag is true when the first emitted board list is
        // non-empty.
        val hasDeletedObject = (boardRepository as BoardRepository).boards.first().isNotEmpty()
        updater.updateWidget(appWidgetId, widgetSize, hasDeletedObject)
        // Set before finish so that onDestroy does not remove the widget that was just configured.
        isSaved = true
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
        finish()
    }
}
