/*
 * Exposes ResourceId's String constructor as a function value named instance.
 */
package rennenix

import app.geo.ResourceId

object ResourceIdFactory {

    val instance : (String) -> ResourceId = ::ResourceId
}
