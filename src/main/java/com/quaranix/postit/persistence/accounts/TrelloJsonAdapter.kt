/*
 * Converts Accounts.Trello to and from a JSON object of six fields: five required strings and an
 * optional avatarUrl, which a delegate HttpUrl adapter from the Moshi instance parses and writes.
 * fromJson reads the fields in any order and skips unknown names. It then reports all missing
 * required strings together in one JsonDataException. For a non-null value, toJson writes all six
 * names in the options order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import okhttp3.HttpUrl
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

public class TrelloJsonAdapter constructor(moshi: Moshi) : NamedJsonAdapter<Accounts.Trello>("KotshiJsonAdapter(Accounts.Trello)") {
  /**
   * Looked up once per adapter instance. The "avatarUrl" argument only names the field in Moshi's
   * lookup messages.
   */
  private val avatarUrlAdapter: JsonAdapter<HttpUrl> = moshi.adapter(HttpUrl::class.java, emptySet(), "avatarUrl")

  public override fun fromJson(reader: JsonReader): Accounts.Trello? {
    if (reader.peek() == JsonReader.Token.NULL) {
      reader.nextNull<Unit>()
      return null
    }

    var id: String? = null
    var accessToken: String? = null
    var username: String? = null
    var avatarUrl: HttpUrl? = null
    var initials: String? = null
    var fullName: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // The index is the name's position in options: 0 id, 1 accessToken, 2 username, 3 avatarUrl,
      // 4 initials, 5 fullName. -1 means an unknown name.
      val i = reader.selectName(options)
      if (i != -1) {
        when(i) {
          0 -> {
            // A JSON null leaves the string unset, so a required field sent as null fails the same
            // way as one that is absent.
            if (reader.peek() != JsonReader.Token.NULL) {
              id = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
          1 -> {
            if (reader.peek() != JsonReader.Token.NULL) {
              accessToken = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
          2 -> {
            if (reader.peek() != JsonReader.Token.NULL) {
              username = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
          3 -> {
            // Unlike the string fields, a null token here is passed to the delegate. Whether it
            // yields null or an error depends on that adapter.
            avatarUrl = this.avatarUrlAdapter.fromJson(reader)
          }
          4 -> {
            if (reader.peek() != JsonReader.Token.NULL) {
              initials = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
          5 -> {
            if (reader.peek() != JsonReader.Token.NULL) {
              fullName = reader.nextString()
            } else {
              reader.skipValue()
            }
          }
        }
      } else {
        reader.skipName()
        reader.skipValue()
      }
    }
    reader.endObject()
    // avatarUrl is not checked because it may be null. Every missing required name is gathered
    // before the single throw, so {"id":"1"} fails naming the other four.
    var missingProperties: StringBuilder? = null
    if (id == null) {
      missingProperties = missingProperties.appendNullableError("id", "id")
    }
    if (accessToken == null) {
      missingProperties = missingProperties.appendNullableError("accessToken", "accessToken")
    }
    if (username == null) {
      missingProperties = missingProperties.appendNullableError("username", "username")
    }
    if (initials == null) {
      missingProperties = missingProperties.appendNullableError("initials", "initials")
    }
    if (fullName == null) {
      missingProperties = missingProperties.appendNullableError("fullName", "fullName")
    }
    if (missingProperties != null) {
      missingProperties.append(" (at path ").append(reader.path).append(')')
      throw JsonDataException(missingProperties.toString())
    }

    return Accounts.Trello(
        id = id!!
            ,
        accessToken = accessToken!!
            ,
        username = username!!
            ,
        avatarUrl = avatarUrl
            ,
        initials = initials!!
            ,
        fullName = fullName!!
            )
  }

  public override fun toJson(writer: JsonWriter, value_: Accounts.Trello?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("id").value(value_.id)
    writer.name("accessToken").value(value_.accessToken)
    writer.name("username").value(value_.username)
    // The name is written here and the delegate writes the value, so how a null URL is written
    // depends on that adapter.
    writer.name("avatarUrl")
    this.avatarUrlAdapter.toJson(writer, value_.avatarUrl)
    writer.name("initials").value(value_.initials)
    writer.name("fullName").value(value_.fullName)
    writer.endObject()
  }

  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "accessToken", "username", "avatarUrl", "initials", "fullName")
}
