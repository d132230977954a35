/*
 * Exposes TagId's String constructor as a function value named instance.
 */
package rennenix

import app.geo.TagId

object TagIdFactory {

    val instance : (String) -> TagId = ::TagId
}
