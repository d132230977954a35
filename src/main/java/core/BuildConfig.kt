package core

/** Build flags: this build is the release build. */
object BuildConfig {
    const val RELEASE = true
}
