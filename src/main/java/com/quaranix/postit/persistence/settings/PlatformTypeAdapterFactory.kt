/*
 * A Moshi factory that hands out the shared PlatformTypeAdapter instances for Instant, Uri and
 * UUID.
 */
package com.quaranix.postit.persistence.settings

import android.net.Uri
import app.json.PlatformTypeAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type
import java.time.Instant
import java.util.UUID

/** Serves the platform types of the settings (instants, URIs, UUIDs) without qualifiers. */
internal object PlatformTypeAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // A qualified type gets null, so Moshi goes on to later factories.
        if (annotations.isNotEmpty()) return null
        // Matching is on the exact raw class, so any other declared type yields null.
        return when (Types.getRawType(type)) {
            Instant::class.java -> PlatformTypeAdapter.ZONED_DATE_TIME
            Uri::class.java -> PlatformTypeAdapter.URI
            UUID::class.java -> PlatformTypeAdapter.UUID
            else -> null
        }
    }
}
