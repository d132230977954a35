/*
 * Parcelable success payload holding the redirect URI returned by the sign-in.
 */
package app.integration.auth

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import app.core.ActivityResultPayload

@Parcelize
data class Success(val uri: Uri) : ActivityResultPayload(), Parcelable
