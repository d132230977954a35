/*
 * Exposes ItemId's String constructor as a function value named instance.
 */
package rennenix

import app.geo.ItemId

object ItemIdFactory {

    val instance : (String) -> ItemId = ::ItemId
}
