/*
 * Bundles a TagId and a ResourceId into one value compared by content.
 */
package app.selection

import app.geo.ResourceId
import app.geo.TagId

data class SelectAllUuids(
	val drawingImageUuid: TagId,
	val imageUuid: ResourceId
)
