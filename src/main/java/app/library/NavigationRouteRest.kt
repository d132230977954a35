/*
 * Routes fragment creation and dialog results by kind, on top of a delegate FragmentFactory. Kind
 * 0 builds the library screen and points it at a root, board or group target. Kind 1 builds a
 * background colour choice dialog config and has the delegate create the dialog. Kind 3 turns the
 * single-note group's confirmation answer into a NoteAction and logs deletes. Other kinds forward
 * to the delegate. createFragment and parseResult on one instance take the same branch, so the
 * delegate and extra given at construction must suit both.
 */
package app.library

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.analytics.DefaultAnalytics
import app.analytics.PendingError
import app.analytics.logEvent
import app.geo.SyncId
import app.navigation.CancelNote
import app.navigation.DeleteNoteAndGroup
import app.navigation.LibraryBoardTarget
import app.navigation.LibraryDestination
import app.navigation.LibraryGroupTarget
import app.navigation.LibraryRoot
import app.navigation.NoteAction
import app.ui2.ActionResult
import app.ui2.DialogAction
import app.ui2.DialogConfig
import app.ui2.DialogOption
import com.quaranix.postit.R
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.widget.common.BackgroundColor
import com.quaranix.postit.feature.widget.common.BaseWidgetConfigFragment
import fragments.setLibraryTarget
import app.fragment.FragmentFactory
import screens.FragmentClassFactory

// Kinds 0, 1, 3 and up of NavigationRoute (another version's library targets, the widget background
// choice, the single-note group's delete confirmation and two plain forwards), which nothing in the build
// makes; kind 2 is in NavigationRoute.
// The behaviour is selected by kind; extra carries the object each kind needs.
class NavigationRouteRest(
    val delegate: FragmentFactory,
    val extra: Any?,
    val kind: Int,
) : FragmentFactory {

    /**
     * The factory serves as both delegate and extra, so both kind 0 casts hold: extra in
     * createFragment and delegate in parseResult.
     */
    constructor(factory: FragmentClassFactory) : this(factory, factory, 0)

    override fun createFragment(screen: Any?): Fragment = when (kind) {
        0 -> {
            val fragment = (extra as FragmentClassFactory).createFragment(screen)
            val destination = screen as LibraryDestination
            // This when has no else, so these three cases cover every LibraryDestination. Root
            // gives a null target; board and group targets pass their id.
            val target = when (destination) {
                LibraryRoot -> null
                is LibraryBoardTarget -> destination.id
                is LibraryGroupTarget -> destination.id
            }
            // Throws ClassCastException unless the delegate's fragment is a LibraryFragment.
            setLibraryTarget(fragment as LibraryFragment, target)
            fragment
        }
        1 -> {
            val payload = screen as Parcelable?
            val config = DialogConfig()
            config.setTitle(R.string.widgetConfig_backgroundColor_title)
            // One option per BackgroundColor constant, keyed by its name. The label when has no
            // else, so adding a constant means adding its label here.
            config.options = BackgroundColor.values().map { color ->
                val key = color.name
                val fragment = extra as BaseWidgetConfigFragment
                val label = when (color) {
                    BackgroundColor.SOLID -> R.string.widgetConfig_solid_label
                    BackgroundColor.TRANSPARENT -> R.string.widgetConfig_transparent_label
                }
                DialogOption(fragment.getText(label), key)
            }.toList()
            // Preselects the solid option; its key is BackgroundColor.SOLID.name, as built above.
            config.selectedKey = "SOLID"
            config.setNegativeButton(R.string.general_cancel_action)
            config.setPositiveButton(R.string.widgetConfig_addWidget_action)
            // The nullable screen object is carried on the config, so a null screen is allowed
            // here.
            config.payload = payload
            delegate.createFragment(config)
        }
        3 -> (delegate as ConfirmDialogFactory).createFragment(screen)
        // Kind 4 ignores screen and forwards extra as it is. Any other kind forwards extra cast to
        // Parcelable?, so a non-Parcelable extra throws ClassCastException.
        4 -> delegate.createFragment(extra)
        else -> delegate.createFragment(extra as Parcelable?)
    }

    override fun parseResult(bundle: Bundle): Any? = when (kind) {
        0 -> (delegate as FragmentClassFactory).parseResult(bundle)
        1 -> delegate.parseResult(bundle)
        3 -> {
            val result = (delegate as ConfirmDialogFactory).parseResult(bundle) as ActionResult<SyncId>
            val payload = result.data
            // Dismissing and the negative button both give CancelNote and the positive button
            // gives DeleteNoteAndGroup, each carrying the result's data.
            val action: NoteAction = when (result.action) {
                DialogAction.DISMISSED,
                DialogAction.NEGATIVE,
                -> CancelNote(payload)
                // A neutral answer is treated as impossible and throws AssertionError.
                DialogAction.NEUTRAL -> throw AssertionError()
                DialogAction.POSITIVE -> {
                    val analytics = extra as DefaultAnalytics
                    // Logs the deletion; without a tracker an error is queued instead.
                    run logging@{
                        if (analytics.enabled == false) return@logging
                        // The tracker is read first without the lock. Under analytics.lock,
                        // enabled and the tracker are checked again before an error is queued, so
                        // a change made meanwhile by another thread is still seen.
                        val tracker = analytics.tracker ?: synchronized(analytics.lock) {
                            if (analytics.enabled == false) return@logging
                            analytics.tracker ?: run {
                                analytics.pendingErrors.add(PendingError(IllegalArgumentException()))
                                return@logging
                            }
                        }
                        tracker.logEvent("TitleNote-SingleNoteGroup-Delete", "action" to "delete")
                    }
                    // The delete action is returned whether or not the event was logged.
                    DeleteNoteAndGroup(payload)
                }
            }
            action
        }
        4 -> delegate.parseResult(bundle)
        else -> delegate.parseResult(bundle)
    }
}
