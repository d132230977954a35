/*
 * Moshi-generated JSON model with optional account and subscription lists, each null when absent.
 */
package com.quaranix.postit.persistence.remoteconfig.featureflags.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Conditions(
    val accounts: List<String>? = null,
    val subscriptions: List<String>? = null
)
