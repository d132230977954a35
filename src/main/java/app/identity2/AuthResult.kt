package app.identity2

import android.os.Parcelable

/**
 * Result of the identity sign-in flow: Authenticated or Error.
 */
abstract class AuthResult : Parcelable
