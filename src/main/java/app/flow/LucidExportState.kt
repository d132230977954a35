package app.flow

/** How linking the Lucid account after the export's sign-in went. */
sealed class LucidExportState

/** The account is linked: the export goes on to its folder. */
object LucidExportLinked : LucidExportState()

/** Linking failed with [error]. */
class LucidExportFailed(val error: Throwable) : LucidExportState()

/** The token exchange or the profile call did not succeed. */
class LucidAccountLinkError : Exception()
