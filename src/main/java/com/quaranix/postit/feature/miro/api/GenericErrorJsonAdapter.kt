/*
 * Converts a GenericError to and from a JSON object with "code" and "message" keys, using Moshi's
 * streaming reader and writer. fromJson walks the object key by key, records in a bit mask which
 * keys appeared, and then builds the value either through the primary constructor or through
 * Kotlin's default-argument constructor, which it looks up by reflection once and keeps in a
 * cache. toJson always writes both keys. A JSON null maps to a Kotlin null in both directions.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroApiImpl.GenericError
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.NamedJsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options as JsonReaderOptions
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter

internal class GenericErrorJsonAdapter internal constructor() :
    NamedJsonAdapter<GenericError>("KotshiJsonAdapter(MiroApiImpl.GenericError)") {
  private val options: JsonReaderOptions = JsonReaderOptions.of("code", "message")

  @Volatile
  private var constructorCache: Constructor<GenericError>? = null

  public override fun fromJson(reader: JsonReader): GenericError? {
    // A JSON null is consumed, so the reader moves past it, and it yields null rather than an
    // object.
    if (reader.peek() == NULL) {
      reader.nextNull<Any>()
      return null
    }
    var code: String? = null
    var message: String? = null
    reader.beginObject()
    // Every bit starts set, and each known key clears its own bit, even when its value is null.
    // Reading both keys gives -1 and ~1 and ~2 = -4, which is the value the check below compares
    // against.
    var mask0 = -1
    while (reader.hasNext()) {
            when (reader.selectName(options)) {
      0 -> {
        // A null value is skipped and the local keeps null. The bit is still cleared, so an
        // explicit null counts as present and overrides any default.
        if (reader.peek() == NULL) {
          reader.skipValue()
        } else {
          code = reader.nextString()
        }
        mask0 = mask0 and 1.inv()
      }
      1 -> {
        if (reader.peek() == NULL) {
          reader.skipValue()
        } else {
          message = reader.nextString()
        }
        mask0 = mask0 and 2.inv()
      }
      -1 -> {
        // Unknown keys and their values are skipped, so extra fields in the response do not fail
        // parsing.
        reader.skipName()
        reader.skipValue()
      }
    }
  }
    reader.endObject()
    // Every defaulted property was read, so the primary constructor can be used
    if (mask0 == -4) {
      return GenericError(code, message)
    }
    // The volatile field is read once into a local. Two threads can both find it empty, and each
    // then looks the constructor up and stores it.
    val localConstructor: Constructor<GenericError>? = this.constructorCache
    return if (localConstructor == null) {
      val constructor = GenericError::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Integer.TYPE, DefaultConstructorMarker::class.java).apply {
        this@GenericErrorJsonAdapter.constructorCache = this
      }
      // The mask tells the default-argument constructor which parameters to replace with defaults,
      // one set bit per absent key. If only "code" was read, the mask is -2, so bit 1 is set and
      // message takes its default.
      constructor.newInstance(code, message, mask0, null)
    } else {
      localConstructor.newInstance(code, message, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value: GenericError?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("code")
    writer.value(value.code)
    writer.name("message")
    writer.value(value.message)
    writer.endObject()
  }
}
