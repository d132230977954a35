/*
 * Base type for import results; every subclass must supply an ItemId uuid.
 */
package com.quaranix.postit.common.importer

import androidx.annotation.Keep
import app.geo.ItemId

@Keep
abstract class ImportResult {
    abstract val uuid: ItemId
}
