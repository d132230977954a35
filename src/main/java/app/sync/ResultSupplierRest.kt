// The cases of ResultSupplier but 8 (the update snackbar's restart, in ResultSupplier.kt): bodies of callers that
// are out or of another version.
package app.sync

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteConfirmationFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteReasonFragment
import com.quaranix.postit.feature.settings.userprofile.delete.TellUsMoreFragment
import container.BoardContainerAction
import dialogs.DialogResults
import app.library.FlowCollectLambda
import app.library.FlowOperator
import service.ServiceHandle
import app.update.InAppUpdate
import java.util.UUID

// Function object whose result is selected by [caseIndex] and computed from [arg].
class ResultSupplierRest(val caseIndex: Int, val arg: Any?) : () -> Any? {
    /**
     * Picks the branch by caseIndex and casts arg to the type that branch expects, so an arg of
     * another type throws ClassCastException. There is no branch for 8, so 8 and every other
     * unlisted index take the else branch and cast arg to BoardFragment.
     */
    override fun invoke(): Any? {
        when (caseIndex) {
            0 -> return run {
                val repository = arg as NoteRepository
                val accounts = repository.accountsRepository.accounts
                // Passes two things to x and returns whatever x gives back: the repository's
                // accounts flow wrapped in a FlowOperator of kind 12, and a FlowCollectLambda of
                // kind 1 bound to the same repository.
                return@run xp.g1_2.x(FlowOperator(accounts, 12), FlowCollectLambda(1, repository, null))
            }
            // Case 1 hands arg back as it is, null included.
            1 -> return arg
            2 -> return run {
                val typeface = arg as Typeface
                // Each call builds a new TextPaint, so callers never share one paint. It turns on
                // linear text, subpixel positioning and anti-aliasing, then sets the given
                // typeface.
                val paint: Paint = TextPaint()
                paint.isLinearText = true
                paint.isSubpixelText = true
                paint.isAntiAlias = true
                paint.typeface = typeface
                return@run paint
            }
            3 -> return run {
                // Case 3 returns a new random UUID string on every call, so two invokes never
                // return the same id.
                return@run UUID.randomUUID().toString()
            }
            4 -> {
                val fragment = arg as AccountDeleteConfirmationFragment
                // Cases 4 to 6 return the parent of a nested account-deletion fragment;
                // requireParentFragment throws IllegalStateException when the fragment has no
                // parent fragment.
                return fragment.requireParentFragment()
            }
            5 -> {
                val fragment = arg as AccountDeleteReasonFragment
                return fragment.requireParentFragment()
            }
            6 -> {
                val fragment = arg as TellUsMoreFragment
                return fragment.requireParentFragment()
            }
            7 -> {
                val argsHolder = arg as ServiceHandle
                // Case 7 runs the handle only for its effect and returns Unit.
                argsHolder.execute()
                return Unit
            }
            9 -> return run {
                val fragment = arg as BoardContainerFragment
                // Case 9 observes the result of the dialog under the key "dialog:duplicateDialog"
                // on the container fragment, with a BoardContainerAction of kind 6 as the handler,
                // and returns what observeResult returns.
                return@run DialogResults.observeResult(
                    fragment,
                    "dialog:duplicateDialog",
                    null,
                    BoardContainerAction(fragment, 6),
                    6
                )
            }
            else -> return run {
                val fragment = arg as BoardFragment
                (fragment.getParentContract() as BoardContainerFragment).hideCreateButton()
                return@run Unit
            }
        }
    }
}
