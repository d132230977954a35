/*
 * Runs one of several small single-argument functions chosen by the id fixed at construction,
 * casting the argument to the type that branch expects, so a mismatched argument throws
 * ClassCastException. Branches reset flags on Settings copies, convert between SyncId-count pairs
 * and string lists, map ResolveInfo to component names, label drawing techniques and negate Size
 * areas.
 */
package com.quaranix.postit.persistence.settings

import app.ui2.ActionResult
import android.content.pm.ResolveInfo
import android.util.Size
import android.view.View
import app.note.CapturedNote
import com.quaranix.postit.persistence.accounts.Accounts
import component.ComponentInfos
import app.content.ErrorReporter
import app.geo.SyncId
import util.Globals

// Shared implementation of several small lambdas, selected by [switchingId].
internal class SettingsLambdaDispatcher(@JvmField val switchingId: Int) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        // An id with no branch of its own falls to the else case, which requires a Size and
        // returns its area negated, so an ascending sort on this value lists larger areas first.
        when(switchingId) {
            21 -> return (p0 as CapturedNote).hasEdits
            16 -> { ErrorReporter.report(p0 as Throwable); return Unit }
            23 -> {
                val (idString, countString) = p0 as List<String?>
                // The list destructures into id and count; a count that is not an integer becomes
                // 0, so ["a", "x"] gives Pair(SyncId("a"), 0), while a null entry throws.
                return Pair(SyncId(idString!!), countString!!.toIntOrNull() ?: 0)
            }
            // Produces the two-string shape that branch 23 parses: an entry whose value is 7
            // becomes [key text, "7"].
            24 -> { p0 as Map.Entry<SyncId, Int>; return listOf(p0.key.toString(), p0.value.toString()) }
            // Branches 25 to 28 take the component name from the activity, service or provider
            // part of the ResolveInfo.
            25 -> { p0 as ResolveInfo; return ComponentInfos.toComponentName(p0.activityInfo) }
            26 -> { p0 as ResolveInfo; return ComponentInfos.toComponentName(p0.activityInfo) }
            28 -> { p0 as ResolveInfo; return ComponentInfos.toComponentName(p0.serviceInfo) }
            27 -> { p0 as ResolveInfo; return ComponentInfos.toComponentName(p0.providerInfo) }
            // Branches 17 and 1 only check the argument's type and return null.
            17 -> { p0 as Accounts.Miro?; return null }
            2 -> {
                // The receiver type of this lambda is never instantiated, so every call fails.
                if (p0 != null) throw ClassCastException()
                throw NullPointerException("Parameter specified as non-null is null: parameter \$this\$withScope")
            }
            // Each reset branch returns a modified copy and leaves the given Settings unchanged.
            11 -> { p0 as Settings; return p0.copy(hasShownFavoriteNoteOnboarding = false) }
            14 -> return p0 as String
            5 -> { p0 as Settings.Debug; return p0.copy(noteEditorTextSize = Settings.Debug.default.noteEditorTextSize) }
            4 -> return when(p0 as Settings.NoteEditorDrawingTechnique) { Settings.NoteEditorDrawingTechnique.POST_IT_V1 -> "Post-it® V1"; Settings.NoteEditorDrawingTechnique.KOCHANEK_BARTELS_SPLINE -> "Kochanek-Bartels Splines" }
            19 -> { p0 as ActionResult; return Unit }
            18 -> { p0 as ActionResult; return Unit }
            9 -> { p0 as Settings; return p0.copy(hasUserMadeSuccessfulCapture = false) }
            22 -> { p0 as Settings; return p0.copy(isOcrApproved = true) }
            0 -> return (p0 as Settings).debugOrDefault
            3 -> { p0 as Settings; return p0.copy(debug = null) }
            7 -> { p0 as Settings; return p0.copy(isOcrApproved = false) }
            6 -> { p0 as Settings; return p0.copy(hasShownOcrOnboarding = false) }
            13 -> { p0 as Settings; return p0.copy(hasShownManualAssistTip = false) }
            12 -> { p0 as Settings; return p0.copy(hasCaptureIntroViewBeenShown = false) }
            8 -> { p0 as Settings; return p0.withWhatsNew() }
            1 -> { p0 as Accounts.Lucid?; return null }
            15 -> { p0 as Settings; return p0.withoutWhatsNew() }
            10 -> { p0 as Settings; return p0.withIntrosReset() }
            20 -> { p0 as View; return true }
            else -> return -Globals.area(p0 as Size)
        }
    }
}
