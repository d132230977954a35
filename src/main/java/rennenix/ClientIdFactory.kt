/*
 * Exposes ClientId's String constructor as a function value named instance.
 */
package rennenix

import app.geo.ClientId

object ClientIdFactory {

    val instance : (String) -> ClientId = ::ClientId
}
