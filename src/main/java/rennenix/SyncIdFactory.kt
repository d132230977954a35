/*
 * Exposes SyncId's String constructor as a function value named instance.
 */
package rennenix

import app.geo.SyncId

object SyncIdFactory {

    val instance : (String) -> SyncId = ::SyncId
}
