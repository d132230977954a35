/*
 * Converts Accounts.Identity.User to and from JSON. fromJson requires id, givenName and
 * familyName, and reads email and provider as optional. Its bitmask tracks only whether the
 * provider key appeared; without that key, the object is built through Kotlin's defaults
 * constructor, looked up once by reflection and cached. toJson writes all five names, including
 * the optional ones.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class IdentityUserJsonAdapter : NamedJsonAdapter<Accounts.Identity.User>("KotshiJsonAdapter(Accounts.Identity.User)") {
  /**
   * Volatile so the cached constructor is visible across threads; concurrent first calls may each
   * look it up.
   */
  @Volatile
  private var constructor: Constructor<Accounts.Identity.User>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("id", "email", "givenName",
      "familyName", "provider")

  override fun fromJson(reader: JsonReader): Accounts.Identity.User? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Only bit 16, which marks the fifth parameter provider, is ever cleared.
    var bitmask: Int = -1
    reader.beginObject()
    var id: String? = null
    var email: String? = null
    var givenName: String? = null
    var familyName: String? = null
    var provider: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            id = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        1 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            email = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        2 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            givenName = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        3 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            familyName = reader.nextString()
          } else {
            reader.skipValue()
          }
        }
        4 -> {
          if (reader.peek() != JsonReader.Token.NULL) {
            provider = reader.nextString()
          } else {
            reader.skipValue()
          }
          // The bit is cleared even for an explicit null. A null provider therefore reaches the
          // primary constructor as null, while an absent key takes the defaults path.
          bitmask = bitmask and 16.inv()
        }
      }
    }
    reader.endObject()
    // email and provider are never checked, so their nulls pass through. A missing id, givenName
    // or familyName is collected into one JsonDataException.
    var missingProperties: StringBuilder? = null
    if (id == null) {
      missingProperties = missingProperties.appendNullableError("id", "id")
    }
    if (givenName == null) {
      missingProperties = missingProperties.appendNullableError("givenName", "givenName")
    }
    if (familyName == null) {
      missingProperties = missingProperties.appendNullableError("familyName", "familyName")
    }
    if (missingProperties != null) {
      throw JsonDataException(missingProperties.toString() + " (at path ${reader.path})")
    }
    // -17 is -1 with bit 16 cleared, meaning the provider key was present. Example: JSON with id,
    // givenName and familyName but no provider leaves the bitmask at -1, so the reflective call
    // runs.
    if (bitmask == -17) {
      return Accounts.Identity.User(
        id = id!!,
        email = email,
        givenName = givenName!!,
        familyName = familyName!!,
        provider = provider)
    }
    // The provider is absent: let the synthetic defaults constructor fill it in.
    val constructor = this.constructor ?: Accounts.Identity.User::class.java.getDeclaredConstructor(
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java)
        .also { this.constructor = it }
    // The mask fills the Int slot and null fills the DefaultConstructorMarker slot that Kotlin's
    // defaults constructor expects.
    return constructor.newInstance(id, email, givenName, familyName, provider, bitmask, null)
  }

  override fun toJson(writer: JsonWriter, value_: Accounts.Identity.User?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    // A null email or provider is still passed to writer.value; whether the name then appears
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    writer.value(value_.id)
    writer.name("email")
    writer.value(value_.email)
    writer.name("givenName")
    writer.value(value_.givenName)
    writer.name("familyName")
    writer.value(value_.familyName)
    writer.name("provider")
    writer.value(value_.provider)
    writer.endObject()
  }
}
