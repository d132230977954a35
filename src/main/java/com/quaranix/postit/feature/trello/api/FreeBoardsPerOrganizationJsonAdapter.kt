/*
 * Reads and writes the innermost object of an organization's limits, which holds one required
 * string under the JSON key status. fromJson scans the object's keys, keeps the last non-null
 * status and discards every other key, then fails if no status was found; toJson writes the same
 * single key back.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.trello.api

import com.quaranix.postit.feature.trello.api.TrelloApi.Organization
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class FreeBoardsPerOrganizationJsonAdapter : NamedJsonAdapter<Organization.Limits.Organizations.FreeBoardsPerOrganization>("KotshiJsonAdapter(TrelloApi.Organization.Limits.Organizations.FreeBoardsPerOrganization)") {
  /**
   * Index 0 in the when below refers to this one entry, and selectName returns -1 for any other
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status")

  override fun fromJson(reader: JsonReader): Organization.Limits.Organizations.FreeBoardsPerOrganization? {
    // A JSON null in place of the object is consumed, so the reader moves past it, and the object
    // is returned as null.
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Any>()
      return null
    }
    var _status: String? = null
    var missingProperty: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null is skipped rather than read, so it leaves _status null and is reported
        // as missing below, the same as an absent key.
        0 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _status = reader.nextString()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The property name and the JSON key are both passed, and here they are the same word.
    if (_status == null) {
      missingProperty = missingProperty.appendNullableError("status", "status")
    }
    if (missingProperty != null) {
      throw JsonDataException(missingProperty.append(" (at path ").append(reader.path).append(')').toString())
    }
    val _result = Organization.Limits.Organizations.FreeBoardsPerOrganization(
        status = _status!!
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: Organization.Limits.Organizations.FreeBoardsPerOrganization?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("status").value(value_.status)
    writer.endObject()
  }
}
