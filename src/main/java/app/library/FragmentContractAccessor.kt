/*
 * Reads one contract property from a screen object held as the bound receiver, with the integer
 * caseId choosing both the class the receiver is cast to and the property returned. The
 * constructor passes the receiver, owner class, name, signature and flags to its superclass and
 * keeps only caseId itself. get() then does the cast and the read in a single step. Each caseId
 * must match the receiver's real class, because every branch casts without checking.
 */
package app.library

import com.quaranix.postit.MainActivity
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.capturedetails.CaptureDetailsFragment
import com.quaranix.postit.feature.captures.CapturesFragment
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidOcrPromptFragment
import com.quaranix.postit.feature.miro.export.MiroOcrPromptFragment
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment
import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.settings.syncoptions.intro.CloudSyncIntroFragment
import com.quaranix.postit.feature.trello.export.TrelloExportFragment

/**
 * Bound reference to a lateinit contract property of a screen; [caseId] selects the property.
 */
class FragmentContractAccessor(
    flags: Int,
    private val caseId: Int,
    ownerClass: Class<*>,
    boundReceiver: Any?,
    name: String,
    signature: String
) : kotlin.jvm.internal.m_2(boundReceiver, ownerClass, name, signature, flags) {
    /**
     * A null receiver, or one that is not the class named for its case, makes the cast throw
     * instead of returning a value. For example, caseId 7 expects a TrelloExportFragment and
     * returns its trelloAuthContract.
     */
    override fun get(): Any {
        return when (caseId) {
            // Cases 0 to 6 all cast to LibraryFragment, so several separate properties of one
            // screen each get their own number.
            0 -> (receiver as LibraryFragment).captureContract
            1 -> (receiver as LibraryFragment).capturePreviewContractErrorDialogContract
            2 -> (receiver as LibraryFragment).capturePreviewContract
            3 -> (receiver as LibraryFragment).conflictResolutionDialogContract
            4 -> (receiver as LibraryFragment).exportContract
            5 -> (receiver as LibraryFragment).identityAuthContract
            6 -> (receiver as LibraryFragment).userAccountIntroPopupContract
            7 -> (receiver as TrelloExportFragment).trelloAuthContract
            8 -> (receiver as CaptureFragment).capturePreviewContract
            9 -> (receiver as CaptureFragment).capturePreviewErrorDialogContract
            // identityAuthContract appears under four different classes (cases 5, 10, 22 and the
            // else branch). Each needs its own case because the cast target differs, even though
            // the property name is the same.
            10 -> (receiver as DeveloperSettingsFragment).identityAuthContract
            // This is the only case whose receiver type is MainActivity.
            11 -> (receiver as MainActivity).whatsNewContract
            12 -> (receiver as CaptureDetailsFragment).exportActivityResultContract
            13 -> (receiver as LucidExportFragment).lucidAuthContract
            14 -> (receiver as LucidOcrPromptFragment).ocrResultDialogContract
            // Cases 15 to 17 read three different auth contracts from the same GalbeVelFragment.
            // MainSettingsFragment (20 to 22) and NoteDetailsFragment (24 to 26) are grouped the
            // same way.
            15 -> (receiver as GalbeVelFragment).lucidAuthContract
            16 -> (receiver as GalbeVelFragment).miroAuthContract
            17 -> (receiver as GalbeVelFragment).trelloAuthContract
            18 -> (receiver as MiroOcrPromptFragment).ocrResultDialogContract
            19 -> (receiver as MiroSelectTeamFragment).miroAuthContract
            20 -> (receiver as MainSettingsFragment).cloudSyncAccountIntroContract
            21 -> (receiver as MainSettingsFragment).faqContract
            22 -> (receiver as MainSettingsFragment).identityAuthContract
            23 -> (receiver as CapturesFragment).captureDetailsContract
            24 -> (receiver as NoteDetailsFragment).exportActivityResultContract
            25 -> (receiver as NoteDetailsFragment).ocrApprovalContract
            26 -> (receiver as NoteDetailsFragment).ocrResultDialogContract
            27 -> (receiver as NoteDetailsDebugInfoFragment).emailActivityResultContract
            // Case 28 and the else branch both cast to CloudSyncIntroFragment. The else catches 29
            // and also every other value, including negatives, so an out-of-range caseId is not
            // rejected. It casts to CloudSyncIntroFragment and reads identityAuthContract.
            28 -> (receiver as CloudSyncIntroFragment).faqContract
            else -> (receiver as CloudSyncIntroFragment).identityAuthContract
        }
    }
}
