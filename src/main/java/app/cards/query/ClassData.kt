/*
 * Bundles a name resolver, message proto, metadata version and source element into one
 * value-compared record.
 */
package app.cards.query

import app.metadata.MetadataVersion
import app.metadata.NameResolver
import app.model.EmptyResult
import app.proto.MessageOptionSource

data class ClassData(
    val nameResolver: NameResolver,
    val classProto: MessageOptionSource,
    val metadataVersion: MetadataVersion,
    val sourceElement: EmptyResult,
)
