/*
 * Exposes FolderId's String constructor as a function value named instance.
 */
package rennenix

import app.geo.FolderId

object FolderIdFactory {

    val instance : (String) -> FolderId = ::FolderId
}
