/*
 * Converts the custom remote workshop environment between a JSON object and its Kotlin value. The
 * two URI fields go through Uri adapters taken from the shared Moshi instance. fromJson collects
 * five fields by key and ignores unknown keys. It then throws a single JsonDataException that
 * names every field left null. toJson writes the same keys plus a fixed "type" of "custom", which
 * the parent environment adapter uses to route the object back here; fromJson accepts and discards
 * that entry so the object round-trips.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.settings

import android.net.Uri
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

/**
 * ```
 * JsonAdapter for [Settings.SelectedRemoteWorkshopEnvironment.Custom].
 * ```
 */
internal class CustomRemoteWorkshopEnvironmentJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Settings.SelectedRemoteWorkshopEnvironment.Custom>("KotshiJsonAdapter(Settings.SelectedRemoteWorkshopEnvironment.Custom)") {

    /**
     * Both URI adapters are resolved once at construction, so the Moshi instance must already have
     * an adapter for Uri or construction fails.
     */
    private val apiUrlAdapter: JsonAdapter<Uri> = moshi.adapter<Uri>(Uri::class.java, kotlin.collections.emptySet(), "apiUrl")
    private val webSocketUrlAdapter: JsonAdapter<Uri> = moshi.adapter<Uri>(Uri::class.java, kotlin.collections.emptySet(), "webSocketUrl")

    /**
     * Option indexes must line up with the when branches in fromJson: 0 is apiUrl through 4 for
     * linkDomain, and 5 is the type discriminator.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("apiUrl", "webSocketUrl", "webSocketHostHeader", "apiKey", "linkDomain", "type")

    override fun fromJson(reader: JsonReader): Settings.SelectedRemoteWorkshopEnvironment.Custom? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }
        reader.beginObject()

        var apiUrl: Uri? = null
        var webSocketUrl: Uri? = null
        var webSocketHostHeader: String? = null
        var apiKey: String? = null
        var linkDomain: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null from the Uri adapter leaves apiUrl null, which the checks after the loop
                // then report as missing.
                0 -> apiUrl = apiUrlAdapter.fromJson(reader)
                1 -> webSocketUrl = webSocketUrlAdapter.fromJson(reader)
                2 -> {
                    // An explicit JSON null is consumed and leaves the field null, so it is
                    // reported exactly like an absent key.
                    if (reader.peek() != JsonReader.Token.NULL) {
                        webSocketHostHeader = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                3 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        apiKey = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                4 -> {
                    if (reader.peek() != JsonReader.Token.NULL) {
                        linkDomain = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                // The type value is read only to move past it; a value that is not a string makes
                // nextString throw.
                5 -> reader.nextString()
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields in stored JSON do
                    // not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Errors are gathered instead of thrown at the first gap, so one message lists every
        // missing field; for example, an object with only apiUrl and webSocketUrl names
        // webSocketHostHeader, apiKey and linkDomain together.
        var builder: StringBuilder? = null
        if (apiUrl == null) {
            builder = builder.appendNullableError("apiUrl", "apiUrl")
        }
        if (webSocketUrl == null) {
            builder = builder.appendNullableError("webSocketUrl", "webSocketUrl")
        }
        if (webSocketHostHeader == null) {
            builder = builder.appendNullableError("webSocketHostHeader", "webSocketHostHeader")
        }
        if (apiKey == null) {
            builder = builder.appendNullableError("apiKey", "apiKey")
        }
        if (linkDomain == null) {
            builder = builder.appendNullableError("linkDomain", "linkDomain")
        }
        if (builder != null) {
            // The reader path is appended so the message shows where the object sat in the larger
            // document.
            builder.append(" (at path ").append(reader.getPath()).append(')')
            throw JsonDataException(builder.toString())
        }
        // The non-null assertions below cannot fail, because every null case has already thrown
        // above.
        @Suppress("LocalVariableName")
        val _result = Settings.SelectedRemoteWorkshopEnvironment.Custom(
                apiUrl = apiUrl!!,
                webSocketUrl = webSocketUrl!!,
                webSocketHostHeader = webSocketHostHeader!!,
                apiKey = apiKey!!,
                linkDomain = linkDomain!!
        )

        return _result
    }

    override fun toJson(writer: JsonWriter, value: Settings.SelectedRemoteWorkshopEnvironment.Custom?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()

        // The label must equal the "custom" entry the parent environment adapter matches on, or
        // the written object cannot be read back.
        writer.name("type").value("custom")

        writer.name("apiUrl")
        apiUrlAdapter.toJson(writer, value.apiUrl)

        writer.name("webSocketUrl")
        webSocketUrlAdapter.toJson(writer, value.webSocketUrl)

        writer.name("webSocketHostHeader").value(value.webSocketHostHeader)

        writer.name("apiKey").value(value.apiKey)

        writer.name("linkDomain").value(value.linkDomain)

        writer.endObject()
    }
}
