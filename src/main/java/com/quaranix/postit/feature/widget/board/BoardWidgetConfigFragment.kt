package com.quaranix.postit.feature.widget.board

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.setFragmentResultListener
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.feature.widget.common.WidgetBackground
import com.quaranix.postit.feature.widget.common.BaseWidgetConfigFragment
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import com.quaranix.postit.feature.widget.common.updateNoAwait
import app.ui2.AppNavigator
import app.library.BoardLayoutAction
import com.quaranix.postit.app.LibraryDestination
import app.navigation.PickBoardKey
import com.quaranix.postit.feature.widget.board.BoardWidgetUpdater
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
internal class BoardWidgetConfigFragment : BaseWidgetConfigFragment<BoardItemId>() {

    @Inject
    lateinit var updater: BoardWidgetUpdater

    @Inject
    lateinit var widgetSettingsRepository: WidgetSettingsRepository

    @Inject
    lateinit var appNavigator: AppNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key must match the one passed to PickBoardKey in onStart. A result with no
        // BoardItemId leaves the selection unchanged.
        setFragmentResultListener("boardPicked") { _, bundle ->
            bundle.some<BoardItemId>()?.let(::setSelectedItemId)
        }
    }

    override fun onStart() {
        super.onStart()

        // This opens the board picker only while nothing is being navigated to, so returning to
        // the fragment does not push the picker a second time.
        if ((appNavigator as AppNavigatorImpl).currentTarget == null) {
            appNavigator.navigate(LibraryDestination(PickBoardKey("boardPicked")))
        }
    }

    /**
     * The settings write is not awaited and the refresh runs in the updater's scope, so both can
     * outlive this activity after finish().
     */
    override fun saveAndFinish(widgetId: Int, background: WidgetBackground, widgetData: BoardItemId) {
        widgetSettingsRepository.updateNoAwait(layoutAction = BoardLayoutAction(widgetId, background, widgetData))

        updater.scope.launch(Dispatchers.Default) {
            updater.refreshWidget(widgetId)
        }

        val activity = requireActivity()
        // The widget id extra with RESULT_OK is what confirms the widget placement to the host.
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId()),
        )
        activity.finish()
    }
}
