/*
 * Lets the user pick a board for a board widget. When started with nothing shown, it opens the
 * board picker and takes the picked board back through a fragment result into the base's
 * selection. Saving stores the board and background under the widget id and refreshes that widget
 * in the background. It then closes the activity with an OK result.
 */
package com.quaranix.postit.feature.widget.board

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.setFragmentResultListener
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.feature.widget.common.WidgetBackground
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import com.quaranix.postit.feature.widget.common.withSettings
import app.ui2.AppNavigator
import app.navigation2.LibraryDestination
import app.navigation.PickBoardKey
import app.navigation.BoardPicked as BoardItemId
import app.util.NAV_RESULT_KEY
import app.widget.update.BoardWidgetUpdater
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
internal class BoardWidgetConfigFragment : Hilt_BoardWidgetConfigFragment<BoardItemId>() {

    @Inject
    lateinit var updater: BoardWidgetUpdater

    @Inject
    lateinit var widgetSettingsRepository: WidgetSettingsRepository

    @Inject
    lateinit var appNavigator: AppNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The request key matches the one passed to PickBoardKey in onStart. A result whose value
        // is not a BoardItemId is ignored.
        setFragmentResultListener("boardPicked") { _, bundle ->
            @Suppress("DEPRECATION")
            (bundle.getParcelable<Parcelable>(NAV_RESULT_KEY) as? BoardItemId)?.let(::setSelectedItemId)
        }
    }

    override fun onStart() {
        super.onStart()

        // Opens the picker only when the navigator shows nothing, so restarting this screen does
        // not push a second picker. The cast requires the injected navigator to be an
        // AppNavigatorImpl.
        if ((appNavigator as AppNavigatorImpl).currentTarget == null) {
            appNavigator.navigate(LibraryDestination(PickBoardKey("boardPicked")))
        }
    }

    /**
     * The settings write and the refresh after it run in the updater's scope, not awaited, so both
     * can outlive this activity after finish().
     */
    override fun saveWidgetConfig(widgetId: Int, background: WidgetBackground, config: BoardItemId) {
        updater.scope.launch(Dispatchers.Default) {
            // The refresh reads the widget's settings, so it waits for them to be written.
            widgetSettingsRepository.update { it.withSettings(widgetId, WidgetSettings.Widget.Board(config.uuid, background)) }
            updater.refreshWidget(widgetId)
        }

        // Runs right after the save is launched, without waiting for it. The widget id goes back
        // in the result so the caller knows which widget was configured.
        val activity = requireActivity()
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getWidgetId()),
        )
        activity.finish()
    }
}
