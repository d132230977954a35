/*
 * Declares a suspending lookup by client id whose result is untyped, Any?.
 */
package app.storage

import app.geo.ClientId

interface Processor {
  suspend fun fetch(id: ClientId): Any?
}
