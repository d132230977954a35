/*
 * Reads one contract property from a fragment through a bound property reference, whose get()
 * returns the property's current value. The index given to the constructor picks the fragment type
 * and the property. The name and signature only describe the reference to the reflection base
 * class and do not steer the lookup. Each instance is bound to one receiver, which must be of the
 * fragment type its index expects.
 */
package ocr.screens

import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.ocr.HowOcrWorksFragment
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment
import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordFragment
import com.quaranix.postit.feature.settings.userprofile.intro.AccountIntroFragment
import kotlin.jvm.internal.PropertyReference0Impl

/** Bound reference to a fragment's lateinit contract property, chosen by [index]. */
class ContractPropertyAccessor(
  flags: Int,
  private val index: Int,
  owner: Class<*>,
  receiver: Any?,
  name: String,
  signature: String,
) : PropertyReference0Impl(receiver, owner, name, signature, flags) {
  /**
   * Dispatches on index. Values 0 to 17 each map to one property. Any other value, such as 18 or
   * -1, falls to the last branch and reads the BoardFragment OCR result contract. A receiver of
   * the wrong type throws ClassCastException at the cast.
   */
  override fun get(): Any? = when (index) {
    0 -> (receiver as HowOcrWorksFragment).faqContract
    1 -> (receiver as UserProfileFragment).deleteAccountContract
    2 -> (receiver as UserProfileFragment).editPasswordContract
    3 -> (receiver as ExportBoardFragment).exportActivityResultContract
    4 -> (receiver as ExportBoardFragment).lucidExportContract
    5 -> (receiver as ExportBoardFragment).miroExportContract
    6 -> (receiver as ExportBoardFragment).ocrResultDialogContract
    7 -> (receiver as ExportBoardFragment).trelloAuthenticationContract
    8 -> (receiver as ExportBoardFragment).trelloExportContract
    9 -> (receiver as EditPasswordFragment).faqContract
    10 -> (receiver as AccountIntroFragment).identityAuthContract
    11 -> (receiver as BoardActionsBottomSheetDialogFragment).ocrApprovalContract
    12 -> (receiver as BoardContainerFragment).captureDetailsContract
    13 -> (receiver as BoardContainerFragment).capturesContract
    14 -> (receiver as BoardContainerFragment).exportContract
    15 -> (receiver as BoardFragment).captureContract
    16 -> (receiver as BoardFragment).capturePreviewErrorDialogContract
    17 -> (receiver as BoardFragment).capturePreviewContract
    else -> (receiver as BoardFragment).ocrResultDialogContract
  }
}
