/*
 * Converts an organization's preferences object, made of a permissionLevel string and a
 * boardVisibilityRestrict object read as a map from string keys to string values. The string is
 * read directly, and the map goes to the map adapter Moshi supplies. Both fields are required, and
 * the object fails with one error naming every absent one.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.trello.api

import com.quaranix.postit.feature.trello.api.TrelloApi.Organization
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class OrganizationPreferencesJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Organization.Preferences>("KotshiJsonAdapter(TrelloApi.Organization.Preferences)") {
  /**
   * Built from Map<String, String>, so Moshi supplies its map adapter; an empty JSON object gives
   * an empty map, which passes the required check below.
   */
  private val boardVisibilityRestrictAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet<Annotation>(), "boardVisibilityRestrict")

  private val options: JsonReader.Options = JsonReader.Options.of("permissionLevel", "boardVisibilityRestrict")

  override fun fromJson(reader: JsonReader): Organization.Preferences? {
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Any>()
      return null
    }
    var _permissionLevel: String? = null
    var _boardVisibilityRestrict: Map<String, String>? = null
    var missingProperty: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _permissionLevel = reader.nextString()
        }
        // An explicit null for the map passes through the adapter and comes back null, which
        // triggers the missing error.
        1 ->
          _boardVisibilityRestrict = boardVisibilityRestrictAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (_permissionLevel == null) {
      missingProperty = missingProperty.appendNullableError("permissionLevel", "permissionLevel")
    }
    // An absent or null map fails the read; an empty one does not.
    if (_boardVisibilityRestrict == null) {
      missingProperty = missingProperty.appendNullableError("boardVisibilityRestrict", "boardVisibilityRestrict")
    }
    if (missingProperty != null) {
      throw JsonDataException(missingProperty.append(" (at path ").append(reader.path).append(')').toString())
    }
    val _result = Organization.Preferences(
        permissionLevel = _permissionLevel!!,
        boardVisibilityRestrict = _boardVisibilityRestrict!!
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: Organization.Preferences?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("permissionLevel").value(value_.permissionLevel)
    // The map is written through the same adapter that reads it, so the key and value types stay
    // symmetric.
    writer.name("boardVisibilityRestrict")
    boardVisibilityRestrictAdapter.toJson(writer, value_.boardVisibilityRestrict)
    writer.endObject()
  }
}
