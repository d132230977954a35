/*
 * Routes a single-argument callback to one of many bound receivers, based on an integer kind fixed
 * at construction. invoke casts the argument and the stored receiver to the types that kind
 * expects. It then changes the receiver's state, forwards the value to one of the receiver's
 * methods, or records an analytics event. Kinds 13 to 15 share one pattern: they check the
 * receiver's enabled flag and tracker, re-check both under a lock when no tracker is set, and
 * queue a pending event if the tracker is still missing. Every kind outside 0–19 is handled as an
 * integer callback.
 */
package app.callbacks

import app.ui2.ActionResult
import analytics.DefaultAnalytics
import analytics.PendingAnalyticsEvent
import android.graphics.RectF
import app.camera.FocusArea
import com.melsanor.apputils.recyclerview.d_2
import com.canhub.cropper.CropImageActivity
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import com.quaranix.postit.feature.library.LibraryFragment
import dialogs.ActionDialog
import app.library.LibraryViewModel
import app.flow.LucidFolder
import app.flow.LucidFolderAdapter
import app.miro.export.MiroTeam
import miro.MiroTeamAdapter
import navigation.NavigationResult
import notes.NoteUuid
import repository.DefaultRepository
import repository.LoadTask
import up.d1_2
import util.BooleanStrings
import java.io.File
import kotlin.coroutines.Continuation

/**
 * Bound function reference whose behaviour is selected by [kind].
 */
class FunctionRefAdapter(
    arity: Int,
    receiver: Any?,
    ownerClass: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : kotlin.jvm.internal.i_2(arity, flags, ownerClass, receiver, name, signature),
    Function1<Any?, Any?> {
    /**
     * The return value depends on the branch: a Boolean for kind 1, the forwarded call's result
     * for kinds 4–8, 10, 17, 18 and the fallback, and Unit otherwise. If the argument or receiver
     * type does not match the kind, a ClassCastException is thrown, so the kind must agree with
     * how the instance was built.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // Only STARTED and IMPORT do anything; any other capture state returns Unit with
                // no effect.
                val captureState = p1 as CaptureState
                val receiver = this.receiver as CropImageActivity
                when (captureState) {
                    CaptureState.STARTED -> {
                        // Each start creates a fresh PNG temp file in the cache directory and
                        // marks it for deletion when the JVM exits; its uri is stored in s before
                        // being handed to u.
                        val file = File.createTempFile("tmp_image_file", ".png", receiver.getCacheDir()).apply { createNewFile(); deleteOnExit() }
                        val uri = k8.l_2.v(receiver, file)
                        receiver.s = uri
                        receiver.u.a(uri)
                    }
                    // The MIME filter accepts any image type.
                    CaptureState.IMPORT -> receiver.t.a("image/*")
                    else -> {}
                }
                Unit
            }
            1 -> {
                val noteUuid = p1 as NoteUuid
                val receiver = this.receiver as LibraryFragment
                // If selection mode is already on, this returns false and changes nothing;
                // otherwise it toggles the note into the selection, turns selection mode on and
                // returns true.
                if (receiver.selectionMode) {
                    false
                } else {
                    (receiver.presenter as LibraryViewModel).toggleBoardSelection(noteUuid)
                    receiver.setSelectionModeEnabled(true)
                    true
                }
            }
            // Kinds 2 and 3 behave the same: the dialog result goes straight to onDialogResult.
            2 -> {
                val actionResult = p1 as ActionResult
                val receiver = this.receiver as ActionDialog
                receiver.onDialogResult(actionResult)
                Unit
            }
            3 -> {
                val actionResult = p1 as ActionResult
                val receiver = this.receiver as ActionDialog
                receiver.onDialogResult(actionResult)
                Unit
            }
            4 -> {
                val eventArg = p1 as po.e_2
                val receiver = this.receiver as co.o_2
                receiver.N(eventArg)
            }
            5 -> {
                val eventArg = p1 as po.e_2
                val receiver = this.receiver as co.o_2
                receiver.O(eventArg)
            }
            6 -> {
                val value = p1 as String
                dp.d_2.a(value)
            }
            7 -> {
                val eventArg = p1 as po.e_2
                val receiver = this.receiver as ep.i_2
                receiver.T(eventArg)
            }
            8 -> {
                val projection = p1 as hp.f_2
                ep.h_2(this.receiver as ep.i_2, projection)
            }
            9 -> {
                val folder = p1 as LucidFolder
                val receiver = this.receiver as LucidFolderAdapter
                // The old index is read before selectedFolder is replaced, so both the previous
                // and the new row get a PAYLOAD_REBIND notification; if the previous selection is
                // not in folders, indexOf gives -1 and that value is passed as is.
                val indexOf = receiver.folders.indexOf(receiver.selectedFolder)
                receiver.selectedFolder = folder
                receiver.notifyItemChanged(indexOf, d_2.PAYLOAD_REBIND)
                receiver.notifyItemChanged(receiver.folders.indexOf(folder), d_2.PAYLOAD_REBIND)
                Unit
            }
            10 -> {
                val shortcutItem = p1 as jp.d_2
                val receiver = this.receiver as hp.e_2
                receiver.a(shortcutItem)
            }
            11 -> {
                val rectF = p1 as RectF
                val receiver = this.receiver as CaptureCameraView
                // When a preview exists, its focus animator runs from the current overlay alpha up
                // to 1, holds at 1, then fades to 0; the FocusArea event is emitted whether or not
                // a preview exists.
                val capturePreviewView = receiver.preview
                if (capturePreviewView != null) {
                    val dualMirrorFocusAnimator = capturePreviewView.focusAnimator
                    dualMirrorFocusAnimator.setFloatValues(capturePreviewView.overlayAlpha, 1.0f, 1.0f, 0.0f)
                    dualMirrorFocusAnimator.start()
                }
                receiver.stateEvents.i(FocusArea(rectF))
                Unit
            }
            12 -> {
                val miroTeam = p1 as MiroTeam
                val receiver = this.receiver as MiroTeamAdapter
                val teams = receiver.teams
                val selectedTeam = receiver.selectedTeam
                // Same two-step rebind as kind 9: the index of the old team is captured before
                // selectedTeam changes, then both rows are notified.
                val indexOf2 = (teams as List<*>).indexOf(selectedTeam)
                receiver.selectedTeam = miroTeam
                receiver.notifyItemChanged(indexOf2, d_2.PAYLOAD_REBIND)
                receiver.notifyItemChanged((receiver.teams as List<*>).indexOf(miroTeam), d_2.PAYLOAD_REBIND)
                Unit
            }
            13 -> {
                val booleanValue = p1 as Boolean
                val receiver = this.receiver as DefaultAnalytics
                // Only an enabled flag equal to FALSE drops the event; null or TRUE lets it
                // through. With no tracker, the flag and tracker are read again under lock: a
                // disabled flag drops the event, and a tracker that is still missing queues a
                // PendingAnalyticsEvent with the toggle value and code 1, then returns early.
                var bool = receiver.enabled
                val FALSE = java.lang.Boolean.FALSE
                if (bool != FALSE) {
                    var analytics = receiver.tracker
                    if (analytics == null) {
                        synchronized(receiver.lock) {
                            if (receiver.enabled == FALSE) {
                                return Unit
                            }
                            analytics = receiver.tracker
                            if (analytics == null) {
                                receiver.pendingEvents.add(PendingAnalyticsEvent(IllegalArgumentException(), booleanValue, 1))
                                return Unit
                            }
                        }
                    }
                    // Sends the event with a single enabled property, formatted by BooleanStrings.
                    hn.j0_2.C(
                        analytics!!,
                        "Settings-OCRAutomaticToggled",
                        arrayOf(Pair("enabled", BooleanStrings.format(booleanValue)))
                    )
                }
                Unit
            }
            14 -> {
                val booleanValue4 = p1 as Boolean
                val receiver = this.receiver as DefaultAnalytics
                // Same gating as kind 13, but the queued pending event carries code 5.
                var bool2 = receiver.enabled
                val FALSE2 = java.lang.Boolean.FALSE
                if (bool2 != FALSE2) {
                    var analytics2 = receiver.tracker
                    if (analytics2 == null) {
                        synchronized(receiver.lock) {
                            if (receiver.enabled == FALSE2) {
                                return Unit
                            }
                            analytics2 = receiver.tracker
                            if (analytics2 == null) {
                                receiver.pendingEvents.add(PendingAnalyticsEvent(IllegalArgumentException(), booleanValue4, 5))
                                return Unit
                            }
                        }
                    }
                    hn.j0_2.C(
                        analytics2!!,
                        "Settings-OCRPreserveLineBreaksToggled",
                        arrayOf(Pair("enabled", BooleanStrings.format(booleanValue4)))
                    )
                }
                Unit
            }
            15 -> {
                val booleanValue2 = p1 as Boolean
                val receiver = this.receiver as DefaultAnalytics
                // Same gating as kind 13, but the queued pending event carries code 4.
                var bool3 = receiver.enabled
                val FALSE3 = java.lang.Boolean.FALSE
                if (bool3 != FALSE3) {
                    var analytics3 = receiver.tracker
                    if (analytics3 == null) {
                        synchronized(receiver.lock) {
                            if (receiver.enabled == FALSE3) {
                                return Unit
                            }
                            analytics3 = receiver.tracker
                            if (analytics3 == null) {
                                receiver.pendingEvents.add(PendingAnalyticsEvent(IllegalArgumentException(), booleanValue2, 4))
                                return Unit
                            }
                        }
                    }
                    hn.j0_2.C(
                        analytics3!!,
                        "Settings-OCRPreserveCaseToggled",
                        arrayOf(Pair("enabled", BooleanStrings.format(booleanValue2)))
                    )
                }
                Unit
            }
            16 -> {
                val d2 = p1 as NavigationResult
                val receiver = this.receiver as Continuation<NavigationResult>
                // Completes the waiting coroutine successfully with the received navigation
                // result.
                receiver.resumeWith(Result.success(d2))
                Unit
            }
            17 -> {
                val c = p1 as Continuation<Any?>
                val receiver = this.receiver as DefaultRepository
                // Kinds 17 and 18 are identical: both run a new LoadTask for the repository
                // through up.a0_2.N with up.j0_2.a and the caller's continuation, and return
                // whatever N returns.
                up.a0_2.N(
                    up.j0_2.a,
                    LoadTask(receiver, null),
                    c
                )
            }
            18 -> {
                val c = p1 as Continuation<Any?>
                val receiver = this.receiver as DefaultRepository
                up.a0_2.N(
                    up.j0_2.a,
                    LoadTask(receiver, null),
                    c
                )
            }
            19 -> {
                val cause = p1 as Throwable?
                val receiver = this.receiver as d1_2
                // The cause may be null and is passed through unchanged.
                receiver.l(cause)
                Unit
            }
            else -> {
                // Every kind not matched above, including negative kinds and kinds above 19, ends
                // up here, so the argument must be a Number; toInt truncates it.
                val intValue = (p1 as Number).toInt()
                val receiver = this.receiver as y.o_2
                receiver.d(intValue)
            }
        }
    }
}
