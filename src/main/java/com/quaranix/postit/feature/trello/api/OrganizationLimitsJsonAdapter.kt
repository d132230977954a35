/*
 * Reads and writes the limits object of an organization, which wraps one required member under the
 * JSON key orgs. The value is parsed by the Moshi adapter for Limits.Organizations, and a null
 * from it or an absent orgs key fails the whole read; toJson writes orgs and lets that adapter
 * emit the nested object.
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

class OrganizationLimitsJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Organization.Limits>("KotshiJsonAdapter(TrelloApi.Organization.Limits)") {
  /**
   * Fetched in the constructor, so building this adapter also creates the one for
   * Limits.Organizations.
   */
  private val organizationsAdapter: JsonAdapter<Organization.Limits.Organizations?> = moshi.adapter(Organization.Limits.Organizations::class.java, emptySet<Annotation>(), "organizations")

  private val options: JsonReader.Options = JsonReader.Options.of("orgs")

  override fun fromJson(reader: JsonReader): Organization.Limits? {
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Any>()
      return null
    }
    var _organizations: Organization.Limits.Organizations? = null
    var missingProperty: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null is handed to the nested adapter, which returns null for it, so the
        // object is then reported missing.
        0 ->
          _organizations = organizationsAdapter.fromJson(reader)
        -1 -> {
          // Unknown keys are skipped, name and value both, so the reader stays aligned for the
          // next hasNext.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (_organizations == null) {
      // Both names go into the message: organizations for the property and orgs for the key.
      missingProperty = missingProperty.appendNullableError("organizations", "orgs")
    }
    if (missingProperty != null) {
      throw JsonDataException(missingProperty.append(" (at path ").append(reader.path).append(')').toString())
    }
    val _result = Organization.Limits(
        organizations = _organizations!!
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: Organization.Limits?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("orgs")
    organizationsAdapter.toJson(writer, value_.organizations)
    writer.endObject()
  }
}
