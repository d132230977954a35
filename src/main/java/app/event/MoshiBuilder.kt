package app.event

import com.squareup.moshi.Moshi

/**
 * Builds a Moshi with the adapters and factories that [block] adds to its builder.
 */
fun MoshiBuilder(block: Moshi.Builder.() -> Unit): Moshi = Moshi.Builder().apply(block).build()
