/*
 * JSON model of one feature flag, with an id, a name, an enable switch and optional Conditions,
 * read by a Moshi-generated adapter.
 */
package com.quaranix.postit.persistence.remoteconfig.featureflags.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeatureFlagInfo(
    val id: Int,
    val name: String,
    val enable: Boolean,
    val conditions: Conditions? = null
)
