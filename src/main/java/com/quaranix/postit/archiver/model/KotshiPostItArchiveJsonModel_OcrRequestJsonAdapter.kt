/*
 * Converts the OcrRequest record to and from a JSON object keyed UUID, sheet, timestamp, service
 * and client. The two ID values use Moshi adapters for ClientId and ItemId, and the three strings
 * are handled on the reader and writer directly. fromJson treats every key as required and reports
 * all absent or null ones together in one JsonDataException. Otherwise it calls the constructor
 * directly.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import se.ansman.kotshi.KotshiUtils.appendNullableError
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.OcrRequest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import app.geo.ClientId
import app.geo.ItemId

import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiPostItArchiveJsonModel_OcrRequestJsonAdapter(moshi: Moshi) : NamedJsonAdapter<OcrRequest>("KotshiJsonAdapter(PostItArchiveJsonModel.OcrRequest)") {
  private val nullableClientIdAdapter: JsonAdapter<ClientId?> = moshi.adapter(ClientId::class.java,
      emptySet(), "UUID")

  private val nullableItemIdAdapter: JsonAdapter<ItemId?> = moshi.adapter(ItemId::class.java,
      emptySet(), "sheet")

  /**
   * selectName returns indexes in this order: 0 UUID, 1 sheet, 2 timestamp, 3 service, 4 client.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("UUID", "sheet", "timestamp",
      "service", "client")

  override fun toJson(writer: JsonWriter, value_: OcrRequest?) {
    if (value_ == null) {
      writer.nullValue()
    } else {
      writer.beginObject()
      writer.name("UUID")
      this.nullableClientIdAdapter.toJson(writer, value_.UUID)
      writer.name("sheet")
      this.nullableItemIdAdapter.toJson(writer, value_.sheet)
      writer.name("timestamp")
      writer.value(value_.timestamp)
      writer.name("service")
      writer.value(value_.service)
      writer.name("client")
      writer.value(value_.client)
      writer.endObject()
    }
  }

  override fun fromJson(reader: JsonReader): OcrRequest? {
    // Named uuid locally, although the JSON key and the constructor parameter are both UUID.
    var uuid: ClientId? = null
    var sheet: ItemId? = null
    var timestamp: String? = null
    var service: String? = null
    var client: String? = null
    // A JSON null in place of the object returns null after consuming the token.
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Unit>()
      return null
    }
    var _missingProperties: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          uuid = this.nullableClientIdAdapter.fromJson(reader)
        }
        1 -> {
          sheet = this.nullableItemIdAdapter.fromJson(reader)
        }
        2 -> {
          // A null token is skipped and leaves timestamp null, so it is reported below. The same
          // holds for service and client.
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else timestamp =
              reader.nextString()
        }
        3 -> {
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else service =
              reader.nextString()
        }
        4 -> {
          if (reader.peek() === JsonReader.Token.NULL) reader.skipValue() else client =
              reader.nextString()
        }
        -1 -> {
          // Keys outside options are skipped together with their value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All five checks run before throwing. For example, an object with only UUID and sheet gets
    // one error naming timestamp, service and client, with the reader path appended.
    if (uuid == null) _missingProperties = _missingProperties.appendNullableError("UUID", "UUID")
    if (sheet == null) _missingProperties = _missingProperties.appendNullableError("sheet", "sheet")
    if (timestamp == null) _missingProperties = _missingProperties.appendNullableError("timestamp", "timestamp")
    if (service == null) _missingProperties = _missingProperties.appendNullableError("service", "service")
    if (client == null) _missingProperties = _missingProperties.appendNullableError("client", "client")
    if (_missingProperties != null) throw
        JsonDataException(_missingProperties.append(" (at path ").append(reader.path).append(')').toString())
    // These !! assertions hold because any null field has already caused the throw above.
    return OcrRequest(UUID = uuid!!, sheet = sheet!!, timestamp = timestamp!!, service = service!!,
        client = client!!)
  }
}
