/*
 * Chooses between the custom and named environment adapters using the object's "type" entry.
 * fromJson searches a peeked copy for that key and maps its string to an index. It then hands the
 * original reader, still at the object's start, to the matching subtype adapter, which consumes
 * the full object including the "type" entry. toJson picks the adapter by runtime class, and those
 * adapters write the label themselves.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter

/**
 * ```
 * JsonAdapter for [Settings.SelectedRemoteWorkshopEnvironment].
 * ```
 */
internal class SelectedRemoteWorkshopEnvironmentJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Settings.SelectedRemoteWorkshopEnvironment>("KotshiJsonAdapter(Settings.SelectedRemoteWorkshopEnvironment)") {

    private val typeOptions: JsonReader.Options = JsonReader.Options.of("type")
    private val labelOptions: JsonReader.Options = JsonReader.Options.of("custom", "named")
    /**
     * Order must match labelOptions and the indexes used in toJson: 0 is custom and 1 is named.
     */
    private val subtypeAdapters: Array<JsonAdapter<out Settings.SelectedRemoteWorkshopEnvironment>> = arrayOf(
            moshi.adapter(Settings.SelectedRemoteWorkshopEnvironment.Custom::class.java),
            moshi.adapter(Settings.SelectedRemoteWorkshopEnvironment.Named::class.java)
    )

    override fun fromJson(whole: JsonReader): Settings.SelectedRemoteWorkshopEnvironment? {
        if (whole.peek() == JsonReader.Token.NULL) {
            whole.nextNull<Unit>()
            return null
        }
        // The label is looked up on a peeked copy so the chosen subtype adapter reads the whole object
        whole.peekJson().use { peeked ->
            peeked.setLenient(false)
            peeked.beginObject()
            while (peeked.hasNext()) {
                val labelIndex = peeked.selectName(typeOptions)
                // Keys other than type are skipped on the copy only; the original reader has not
                // moved.
                if (labelIndex == -1) {
                    peeked.skipName()
                    peeked.skipValue()
                    continue
                }
                // For example, "type": "named" gives index 1, so the named adapter reads the
                // object from the original reader.
                val index = peeked.selectString(labelOptions)
                if (index == -1) {
                    throw JsonDataException("Expected one of [custom, named] for key 'type' but found ${peeked.nextString()}")
                }
                return subtypeAdapters[index].fromJson(whole)
            }
            // Reached only when the object has no type key at all; an empty object also ends here.
            throw JsonDataException("Missing label for type")
        }
    }

    override fun toJson(writer: JsonWriter, value: Settings.SelectedRemoteWorkshopEnvironment?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        @Suppress("UNCHECKED_CAST")
        (when (value) {
            is Settings.SelectedRemoteWorkshopEnvironment.Custom -> subtypeAdapters[0]
            is Settings.SelectedRemoteWorkshopEnvironment.Named -> subtypeAdapters[1]
        } as JsonAdapter<Settings.SelectedRemoteWorkshopEnvironment>).toJson(writer, value)
    }
}
