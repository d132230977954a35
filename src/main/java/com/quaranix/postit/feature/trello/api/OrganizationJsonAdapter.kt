/*
 * Maps a Trello organization between JSON and the Organization model. id and displayName are read
 * as strings, while the prefs and limits objects go to the adapters Moshi supplies for Preferences
 * and Limits. Those nested adapters in turn parse down through the limits chain to the free-boards
 * status. All four fields are required, and a single exception lists every field that is absent.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.trello.api

import com.quaranix.postit.feature.trello.api.TrelloApi.Organization
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class OrganizationJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Organization>("KotshiJsonAdapter(TrelloApi.Organization)") {
  private val preferencesAdapter: JsonAdapter<Organization.Preferences?> = moshi.adapter(Organization.Preferences::class.java, emptySet<Annotation>(), "preferences")

  private val limitsAdapter: JsonAdapter<Organization.Limits?> = moshi.adapter(Organization.Limits::class.java, emptySet<Annotation>(), "limits")

  /**
   * The Kotlin property preferences travels under the JSON key prefs; index 2 here matches the
   * preferences branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "displayName", "prefs", "limits")

  override fun fromJson(reader: JsonReader): Organization? {
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Any>()
      return null
    }
    var _id: String? = null
    var _displayName: String? = null
    var _preferences: Organization.Preferences? = null
    var _limits: Organization.Limits? = null
    var missingProperty: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _id = reader.nextString()
        }
        1 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _displayName = reader.nextString()
        }
        // The nested adapter consumes the whole prefs object, and any exception it throws for
        // missing inner fields propagates out of this call.
        2 ->
          _preferences = preferencesAdapter.fromJson(reader)
        3 ->
          _limits = limitsAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (_id == null) {
      missingProperty = missingProperty.appendNullableError("id", "id")
    }
    if (_displayName == null) {
      missingProperty = missingProperty.appendNullableError("displayName", "displayName")
    }
    // The error gets both the property name and the JSON key, so a missing prefs is reported under
    // both preferences and prefs.
    if (_preferences == null) {
      missingProperty = missingProperty.appendNullableError("preferences", "prefs")
    }
    if (_limits == null) {
      missingProperty = missingProperty.appendNullableError("limits", "limits")
    }
    if (missingProperty != null) {
      throw JsonDataException(missingProperty.append(" (at path ").append(reader.path).append(')').toString())
    }
    val _result = Organization(
        id = _id!!,
        displayName = _displayName!!,
        preferences = _preferences!!,
        limits = _limits!!
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: Organization?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id").value(value_.id)
    writer.name("displayName").value(value_.displayName)
    // Written as prefs rather than preferences, so output read back by fromJson lands in the same
    // branch.
    writer.name("prefs")
    preferencesAdapter.toJson(writer, value_.preferences)
    writer.name("limits")
    limitsAdapter.toJson(writer, value_.limits)
    writer.endObject()
  }
}
