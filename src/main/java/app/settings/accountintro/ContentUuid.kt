package app.settings.accountintro

import app.net.auth.ApiError

/** The account intro's state: checking, ready for sign-up, signed in, or the sign-in's failure ([CameraEvent]). */
internal sealed class ContentUuid {
    object Loading : ContentUuid()

    object Idle : ContentUuid()

    object LoggedIn : ContentUuid()
}

/** The sign-in's code could not be traded for the account. */
internal data class CameraEvent(val message: ApiError) : ContentUuid()
