package app.settings.profile

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The avatar's upload or removal, as the profile screen shows it. */
sealed interface AvatarStatus

object AvatarIdle : AvatarStatus

object AvatarUploading : AvatarStatus

object AvatarDone : AvatarStatus

data class AvatarFailure(val type: ProfilePictureError) : AvatarStatus

/** The saving of the user's names. */
sealed interface NamesStatus

object NamesIdle : NamesStatus

object NamesSaving : NamesStatus

object NamesSaved : NamesStatus

data class NamesFailure(val type: ProfilePictureError) : NamesStatus

/** Why a change of the profile failed; the profile's failure dialog (DialogFragmentFactory mode 18) says it. */
sealed class ProfilePictureError

object ProfileUnknownError : ProfilePictureError()

object ProfileNetworkError : ProfilePictureError()

data class ProfileCameraError(val message: String) : ProfilePictureError()

object ProfileUploadError : ProfilePictureError()

object ProfileDeleteError : ProfilePictureError()

object ProfileFormatError : ProfilePictureError()

/** What the avatar actions sheet was answered with. */
@Parcelize
enum class AvatarActionTaken : Parcelable {
    GALLERY,
    PHOTO,
    REMOVE,
}
