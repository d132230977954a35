/*
 * Reads and writes the MiroRequests.CreateWidget subtypes Shape, Sticker and Text. When reading,
 * the concrete adapter is chosen by the object's "type" string; when writing, by the value's
 * runtime class. Reading peeks ahead for the label, then lets the chosen adapter read the whole
 * object from the original reader.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class MiroCreateWidgetJsonAdapter(moshi: Moshi) : NamedJsonAdapter<MiroRequests.CreateWidget>(
        "KotshiJsonAdapter(MiroRequests.CreateWidget)") {
    private val typeOptions = JsonReader.Options.of("type")
    private val labelOptions = JsonReader.Options.of("shape", "sticker", "text")
    /**
     * Indexes must line up with labelOptions: 0 shape, 1 sticker, 2 text.
     */
    private val adapters: Array<JsonAdapter<out MiroRequests.CreateWidget>> = arrayOf(
        moshi.adapter(MiroRequests.CreateWidget.Shape::class.java),
        moshi.adapter(MiroRequests.CreateWidget.Sticker::class.java),
        moshi.adapter(MiroRequests.CreateWidget.Text::class.java))

    @Suppress("UNCHECKED_CAST")
    override fun toJson(writer: JsonWriter, value: MiroRequests.CreateWidget?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        (when (value) {
            is MiroRequests.CreateWidget.Shape -> adapters[0]
            is MiroRequests.CreateWidget.Sticker -> adapters[1]
            is MiroRequests.CreateWidget.Text -> adapters[2]
        } as JsonAdapter<MiroRequests.CreateWidget>).toJson(writer, value)
    }

    override fun fromJson(reader: JsonReader): MiroRequests.CreateWidget? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }

        // look ahead for the type label, then read the whole value from the original reader
        return reader.peekJson().use { peek ->
            peek.setFailOnUnknown(false)
            // The peek copy is consumed and then closed by use. The original reader stays at the
            // start of the object, so the subtype adapter still sees every key, including type.
            peek.beginObject()
            while (peek.hasNext()) {
                // Keys other than type are skipped until the label turns up, wherever it sits in
                // the object.
                if (peek.selectName(typeOptions) == -1) {
                    peek.skipName()
                    peek.skipValue()
                    continue
                }
                val index = peek.selectString(labelOptions)
                if (index == -1) {
                    throw JsonDataException("Expected one of [shape, sticker, text] for key 'type' but found " + peek.nextString())
                }
                return@use adapters[index].fromJson(reader)
            }

            // Reached only when the object has no type key at all.
            throw JsonDataException("Missing label for type")
        }
    }

}
