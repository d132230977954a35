package app.analytics

/** Which part of the user profile was edited. */
enum class ProfileInfoType {
    Password,
    Avatar,
    Names,
}
