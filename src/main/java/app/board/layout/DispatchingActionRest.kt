// Kinds 1 and up of the DispatchingAction bag, waiting on classes still out of the build; move
// each branch back into DispatchingAction once it compiles.
package app.board.layout

import android.util.Size
import android.view.Surface
import android.view.View
import androidx.activity.OnBackPressedCallback
import app.geo.NoteId
import app.imaging.DetectedNote
import app.capture2.CaptureHost
import app.capture4.HeaderItemFactory
import app.settings.preference.FragmentListItem
import app.settings.preference.SwitchPreference
import app.settings.preference.ValueProvider
import app.sync.ResourceCleaner
import app.ui2.DialogResultCode
import app.ui2.ActionResult
import app.ui2.DialogEvent
import app.ui2.ListItemLines
import app.navigation.SurveyCanceled
import app.navigation.SurveyDeclined
import app.navigation.SurveyShown
import app.navigation.SurveyPromptAction
import app.navigation.Cancelled
import app.navigation.ExportStatus
import app.identity.TypefaceAdapter
import app.result.ApiSuccess
import app.content.FontChoice
import app.captures.CaptureViewHolder
import app.board.export.PptxNote
import app.drawing.UpdateParams
import app.helpers.DispatchHelper
import app.fragments.FragmentLookup
import app.lists.SuspendTaskAction
import app.listitems.SuspendLambdaAction
import app.support.AppUtils
import ocr.screens.OcrApprovalScreen
import app.miro.export.MiroExportViewModel
import app.flow.LucidExportViewModel
import com.google.android.material.slider.RangeSlider
import com.quaranix.postit.MainActivity
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.app.StartupActivity
import com.quaranix.postit.feature.lucid.export.LucidOcrPromptFragment
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.miro.export.MiroOcrPromptFragment
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment
import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveysDeveloperSettingsFragment
import com.quaranix.postit.feature.trello.export.TrelloExportFragment
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment
import com.quaranix.postit.feature.widget.common.BackgroundColor
import com.quaranix.postit.feature.widget.common.BaseWidgetConfigFragment
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.settings.Settings
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Runs one of many small callbacks through a single Function1, chosen by the kind fixed at
 * construction: target is the captured receiver and p1 is the call's argument, each cast by the
 * branch to the types that kind expects. Kinds 3, 13, 17 and 18 have no branch, so they fall to
 * the else branch, as does any kind below 1 or above 28.
 */
class DispatchingActionRest(val kind: Int, val target: Any) : Function1<Any?, Any?> {

    /**
     * Each branch casts before acting, so a target or argument of the wrong type throws
     * ClassCastException before any side effect; the result is Unit for pure side effects and a
     * computed value otherwise.
     */
    override operator fun invoke(p1: Any?): Any? = when (this.kind) {

        // Kind 1 transforms Settings: with a stored capture image id it starts the image's
        // deletion and returns a copy with the id cleared, and with a null id it returns the same
        // instance unchanged.
        1 -> {
            val found = p1 as Settings
            val imageFileId = found.currentCaptureImageUuid
            if (imageFileId != null) {
                val cleaner = (target as CaptureHost).cleaner as ResourceCleaner
                // The deletion is launched on the cleaner's scope and not awaited, so the cleared
                // copy is returned before the image is gone.
                cleaner.scope.launch { cleaner.deleteImage(imageFileId) }
                found.copy(currentCaptureImageUuid = null)
            } else {
                found
            }
        }

        // Kind 2 only checks that the incoming value is an Identity or null and returns the
        // captured identity, so the current value is always replaced.
        2 -> {
            val identity = target as Accounts.Identity
            p1 as Accounts.Identity?
            identity
        }

        // Kind 4 ignores the Boolean value beyond its type check; any change just refreshes the
        // preference.
        4 -> {
            val preference = target as SwitchPreference
            p1 as Boolean
            preference.refresh()
            Unit
        }

        5 -> {
            val fragment = target as TrelloExportFragment
            val result = p1 as ActionResult
            // A positive dialog result starts the auth launcher with a null input; every other
            // action cancels the Trello export.
            if (result.action == DialogResultCode.POSITIVE) {
                fragment.authLauncher.a(null)
                Unit
            } else {
                fragment.cancelExport()
                Unit
            }
        }

        // Kind 6 builds a PptxNote from the overlay's image id, geometry, text and color plus the
        // holder's source.
        6 -> {
            val overlay = p1 as OverlayController
            val holder = target as PositionedHolder
            PptxNote(overlay.contentImageId, holder.source, overlay.geometry, overlay.text, overlay.color)
        }

        7 -> {
            val drawable = target as UpdateParams
            drawable.progress = p1 as Float
            // Invalidating after setting progress makes the drawable redraw with the new value.
            drawable.invalidateSelf()
            Unit
        }

        8 -> {
            val placeables = target as ArrayList<m1.i0_2>
            val scope = p1 as m1.h0_2
            // Each element is passed with 0 and a running offset that then grows by its p value,
            // so elements with p of 10 and 20 get offsets 0 and 10.
            var offset = 0
            for (placeable in placeables) {
                m1.h0_2.a(scope, placeable, 0, offset)
                offset += placeable.p
            }
            Unit
        }

        9 -> {
            val fragment = target as WhatsNewFragment
            p1 as OnBackPressedCallback
            // When J(-1, 0) on the parent fragment manager returns true nothing more happens;
            // otherwise navigation goes to Cancelled.
            if (fragment.parentFragmentManager.J(-1, 0)) {
                Unit
            } else {
                DispatchHelper.navigate(fragment, Cancelled)
                Unit
            }
        }

        10 -> {
            val navigator = target as AppNavigatorImpl
            p1 as OnBackPressedCallback
            // Kind 10 sends every back press straight to the navigator's goBack.
            navigator.goBack()
            Unit
        }

        11 -> {
            val activity = target as StartupActivity
            val transaction = p1 as androidx.fragment.app.a_2
            // The target must be a MainActivity as well as a StartupActivity, or this cast throws.
            val host = (activity as MainActivity).fragmentHost
            val fragment = FragmentLookup.findFragment(host)
            // With no fragment found the transaction is left untouched.
            if (fragment != null) {
                transaction.k(fragment)
                Unit
            } else {
                Unit
            }
        }

        12 -> {
            val fragment = target as BaseWidgetConfigFragment
            val result = p1 as ActionResult
            // Ordinals 0 and 1 do nothing; ordinal 3 saves the current widget's config only when a
            // selected index is present.
            when (result.action.ordinal) {
                0, 1 -> {
                }

                2 -> {
                    throw java.lang.UnsupportedOperationException()
                }

                3 -> {
                    val index = result.selectedIndex
                    if (index != null) {
                        // The index picks a BackgroundColor by position, so it must lie within
                        // BackgroundColor.values().
                        fragment.saveWidgetConfig(fragment.currentWidget(), BackgroundColor.values()[index], result.data)
                    }
                }

                else -> throw NoWhenBranchMatchedException()
            }
            Unit
        }

        14 -> {
            val mutex = target as dq.d_2
            p1 as Throwable?
            mutex.g(null)
            Unit
        }

        15 -> {
            val fragment = target as DeveloperSettingsFragment
            val screen = p1 as OcrApprovalScreen
            val provider = ValueProvider(screen, 2)
            // A bound function reference is passed, so the child fragment manager is read when
            // bindScreen calls it.
            val childManager = fragment::getChildFragmentManager
            FragmentLookup.bindScreen(fragment, "screen:ocrApproval", provider, "screen:ocrApproval", childManager, null)
        }

        16 -> {
            val state = target as i0.a2_2<*>
            val scope = p1 as y.b0_2
            // Both lambdas wrap the same entries list, and its size is passed as the count, so
            // count and contents stay in step.
            val entries = state.value as List<*>
            val content = SuspendLambdaAction(2, entries)
            val key = SuspendTaskAction(0, entries)
            scope.b(entries.size, key, g8.c_2.q(content, -632812321, true))
            Unit
        }

        19 -> {
            val fragment = target as SurveysDeveloperSettingsFragment
            val action = p1 as SurveyPromptAction
            // Canceled and declined prompts are ignored; only SurveyShown shows a survey.
            when (action) {
                is SurveyCanceled, is SurveyDeclined -> {
                }

                is SurveyShown -> fragment.surveyPresenter.show(action.survey, null)
                else -> throw NoWhenBranchMatchedException()
            }
            Unit
        }

        20 -> {
            val activity = target as MainActivity
            p1 as Cancelled
            // onNavigationCancelled runs in the activity's created scope after this call returns.
            activity.createdScope.launch { activity.onNavigationCancelled() }
            Unit
        }

        21 -> {
            val fragment = target as LucidOcrPromptFragment
            val event = p1 as DialogEvent
            if (event == DialogEvent.Canceled) {
                val viewModel = fragment.viewModel.value as LucidExportViewModel
                val job = viewModel.selectionStateFlow
                // The job is cancelled and then the field is cleared, so later code sees no
                // running selection job.
                job?.cancel(null)

                viewModel.selectionStateFlow = null
            }
            Unit
        }

        22 -> {
            val success = target as ApiSuccess<MiroApi.AccountInfo>
            val miro = p1 as Accounts.Miro?
            if (miro != null) {
                // A null Miro account stays null; otherwise user and team are copied from the API
                // response.
                val info = success.value
                miro.copy(user = Accounts.Miro.User(info.user.id, info.user.email, info.user.name),
                    team = Accounts.Miro.Team(info.team.id, info.team.name))
            } else {
                null
            }
        }

        23 -> {
            val surface = target as Surface
            p1 as Throwable?
            surface.release()
            Unit
        }

        24 -> {
            val reference = target as Size
            val size = p1 as Size
            // Returns the absolute difference of the aspect ratios: 1920x1080 against a 4x3
            // reference gives 1.7778 − 1.3333 ≈ 0.4444, and a zero height yields an infinite or
            // NaN ratio.
            abs(size.width.toFloat() / size.height - reference.width.toFloat() / reference.height)
        }

        25 -> {
            val fragment = target as MiroOcrPromptFragment
            val event = p1 as DialogEvent
            // Same cancel-then-clear order as kind 21, applied to the Miro export job.
            if (event == DialogEvent.Canceled) {
                val viewModel = fragment.viewModel.value as MiroExportViewModel
                val job = viewModel.exportJob
                job?.cancel(null)

                viewModel.exportJob = null
            }
            Unit
        }

        26 -> {
            val fragment = target as MiroSelectTeamFragment
            val result = p1 as ActionResult
            if (result.action == DialogResultCode.POSITIVE) {
                fragment.launchSafely(fragment.miroAuthContract, null)
            } else {
                (fragment.parentFragment as MiroExportFragment).onExportFinished(ExportStatus.CANCELED)
            }
            Unit
        }

        27 -> {
            val adapter = target as TypefaceAdapter
            // The listener receives the adapter itself along with the chosen font.
            adapter.listener(adapter, p1 as FontChoice)
            Unit
        }

        28 -> {
            val descriptor = target as jq.m_2
            val index = p1 as Int
            // Joins e[index] and the g() text of m(index) with ": ".
            descriptor.e[index] + ": " + descriptor.m(index).g()
        }

        else -> {
            val holder = target as CaptureViewHolder
            p1 as View
            // The view is ignored; the holder is marked recycled and TRUE is returned.
            holder.recycled = true
            java.lang.Boolean.TRUE
        }
    }

    /**
     * Fixes kind 14 for the mutex; the source argument is not kept.
     */
    constructor(mutex: dq.d_2, source: dq.c_2) : this(14, mutex)
}
