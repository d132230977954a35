/*
 * Parcelable Template holding only a board's Uri.
 */
package app.ui2

import android.net.Uri
import kotlinx.parcelize.Parcelize

@Parcelize
data class BoardTemplate(val uri: Uri) : Template()
