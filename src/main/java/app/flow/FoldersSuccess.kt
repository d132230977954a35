/*
 * Wraps the folder list that loadFolders publishes; toString prints it as Success.
 */
package app.flow

data class FoldersSuccess(
    val folders: List<LucidFolder>,
) {
    override fun toString(): String {
        return "Success(folders=$folders)"
    }
}
