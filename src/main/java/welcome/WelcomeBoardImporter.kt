package welcome

/**
 * Imports the welcome boards shipped with the app, on the first start.
 */
interface WelcomeBoardImporter {
    suspend fun importBoards(initial: Boolean)
}
