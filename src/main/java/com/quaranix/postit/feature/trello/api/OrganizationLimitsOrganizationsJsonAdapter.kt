/*
 * Handles the middle layer of the organization limits: an object whose one required key,
 * freeBoardsPerOrg, holds the free-boards status object. fromJson passes that value to the Moshi
 * adapter for FreeBoardsPerOrganization and rejects the object when the result is null; toJson
 * writes the key and lets the same adapter emit the nested object. Through the Limits and
 * Organization adapters, this sits in the chain that turns limits.orgs.freeBoardsPerOrg.status
 * into a string.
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

class OrganizationLimitsOrganizationsJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Organization.Limits.Organizations>("KotshiJsonAdapter(TrelloApi.Organization.Limits.Organizations)") {
  private val freeBoardsPerOrganizationAdapter: JsonAdapter<Organization.Limits.Organizations.FreeBoardsPerOrganization?> = moshi.adapter(Organization.Limits.Organizations.FreeBoardsPerOrganization::class.java, emptySet<Annotation>(), "freeBoardsPerOrganization")

  /**
   * The JSON key is the shorter freeBoardsPerOrg, while the property is freeBoardsPerOrganization.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("freeBoardsPerOrg")

  override fun fromJson(reader: JsonReader): Organization.Limits.Organizations? {
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Any>()
      return null
    }
    var _freeBoardsPerOrganization: Organization.Limits.Organizations.FreeBoardsPerOrganization? = null
    var missingProperty: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null reaches the nested adapter, which returns null for it, so it ends
        // up reported as missing below.
        0 ->
          _freeBoardsPerOrganization = freeBoardsPerOrganizationAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (_freeBoardsPerOrganization == null) {
      missingProperty = missingProperty.appendNullableError("freeBoardsPerOrganization", "freeBoardsPerOrg")
    }
    if (missingProperty != null) {
      // reader.path is read after endObject, so it points at where this object ended rather than
      // at the missing key.
      throw JsonDataException(missingProperty.append(" (at path ").append(reader.path).append(')').toString())
    }
    val _result = Organization.Limits.Organizations(
        freeBoardsPerOrganization = _freeBoardsPerOrganization!!
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: Organization.Limits.Organizations?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("freeBoardsPerOrg")
    freeBoardsPerOrganizationAdapter.toJson(writer, value_.freeBoardsPerOrganization)
    writer.endObject()
  }
}
