/*
 * Converts a Trello member object to and from JSON. Four string fields are read directly off the
 * reader, while avatarUrl and organizations go to adapters taken from the Moshi instance at
 * construction, so the list is parsed element by element by Moshi's Organization adapter. After
 * the object closes, every required field still null is collected into one error message before
 * anything is built; avatarUrl alone may stay null. toJson writes all six keys in a fixed order
 * and hands the same two fields to the same adapters.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.trello.api

import com.quaranix.postit.feature.trello.api.TrelloApi.Member
import com.quaranix.postit.feature.trello.api.TrelloApi.Organization
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.HttpUrl
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class MemberJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Member>("KotshiJsonAdapter(TrelloApi.Member)") {
  /**
   * Looked up once in the constructor; its nullable type lets a JSON null or an absent key leave
   * avatarUrl null without an error.
   */
  private val avatarUrlAdapter: JsonAdapter<HttpUrl?> = moshi.adapter(HttpUrl::class.java, emptySet<Annotation>(), "avatarUrl")

  /**
   * Parameterized as List<Organization>, so Moshi builds a list adapter whose elements go through
   * its Organization adapter.
   */
  private val organizationsAdapter: JsonAdapter<List<Organization>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Organization::class.java), emptySet<Annotation>(), "organizations")

  /**
   * The position of each name here is the index matched in fromJson's when, so reordering this
   * list without renumbering the branches would store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "fullName", "initials", "avatarUrl", "organizations")

  override fun fromJson(reader: JsonReader): Member? {
    if (reader.peek() === JsonReader.Token.NULL) {
      reader.nextNull<Any>()
      return null
    }
    var _id: String? = null
    var _username: String? = null
    var _fullName: String? = null
    var _initials: String? = null
    var _avatarUrl: HttpUrl? = null
    var _organizations: List<Organization>? = null
    var missingProperty: StringBuilder? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key seen twice overwrites the earlier value, since each branch assigns without checking.
      when (reader.selectName(options)) {
        0 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _id = reader.nextString()
        }
        1 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _username = reader.nextString()
        }
        2 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _fullName = reader.nextString()
        }
        3 -> if (reader.peek() === JsonReader.Token.NULL) {
          reader.skipValue()
        } else {
          _initials = reader.nextString()
        }
        // There is no null check here: the delegated adapter decides how a JSON null is read, and
        // its result may be null.
        4 ->
          _avatarUrl = avatarUrlAdapter.fromJson(reader)
        // A null from this adapter is caught by the organizations check after the loop.
        5 ->
          _organizations = organizationsAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All checks run before the throw, so a response missing both id and username yields one
    // exception naming both instead of stopping at the first.
    if (_id == null) {
      missingProperty = missingProperty.appendNullableError("id", "id")
    }
    if (_username == null) {
      missingProperty = missingProperty.appendNullableError("username", "username")
    }
    if (_fullName == null) {
      missingProperty = missingProperty.appendNullableError("fullName", "fullName")
    }
    if (_initials == null) {
      missingProperty = missingProperty.appendNullableError("initials", "initials")
    }
    if (_organizations == null) {
      missingProperty = missingProperty.appendNullableError("organizations", "organizations")
    }
    if (missingProperty != null) {
      throw JsonDataException(missingProperty.append(" (at path ").append(reader.path).append(')').toString())
    }
    // The !! operators cannot fail here because each required field was checked above; avatarUrl
    // is passed as it is.
    val _result = Member(
        id = _id!!,
        username = _username!!,
        fullName = _fullName!!,
        initials = _initials!!,
        avatarUrl = _avatarUrl,
        organizations = _organizations!!
    )
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: Member?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id").value(value_.id)
    writer.name("username").value(value_.username)
    writer.name("fullName").value(value_.fullName)
    writer.name("initials").value(value_.initials)
    // The name is written before the delegated value; when avatarUrl is null, whether the pair
    // appears in the output depends on the writer's serializeNulls setting.
    writer.name("avatarUrl")
    avatarUrlAdapter.toJson(writer, value_.avatarUrl)
    writer.name("organizations")
    organizationsAdapter.toJson(writer, value_.organizations)
    writer.endObject()
  }
}
