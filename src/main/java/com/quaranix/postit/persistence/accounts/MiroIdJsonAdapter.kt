/*
 * Reads and writes Accounts.Miro.ID as one colon-joined string, and create returns this single
 * instance only for an unannotated request of exactly that type.
 */
package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.util.nextStringOrNull
import java.lang.reflect.Type

public object MiroIdJsonAdapter : JsonAdapter<Accounts.Miro.ID>(), JsonAdapter.Factory {

  public override fun create(
    type: Type,
    annotations: MutableSet<out Annotation>,
    moshi: Moshi
  ): JsonAdapter<*>? {
    return if (type == Accounts.Miro.ID::class.java && annotations.isEmpty()) {
      this
    } else {
      null
    }
  }
  
  public override fun fromJson(reader: JsonReader): Accounts.Miro.ID? {
    // The first argument is the text before the first colon and the second is the text after the
    // last colon. So "u1:t9" gives ("u1", "t9"), "a:b:c" gives ("a", "c"), and "abc" gives ("abc",
    // "abc").
    var str = reader.nextStringOrNull() ?: return null
    var colon = str.indexOf(':')
    var server = if (colon >= 0) str.substring(0, colon) else str
    colon = str.lastIndexOf(':')
    str = if (colon >= 0) str.substring(colon + 1) else str
    return Accounts.Miro.ID(server, str)
  }

  public override fun toJson(writer: JsonWriter, value: Accounts.Miro.ID?) {
    writer.value(value?.let { "${value.userId}:${value.teamId}" })
  }
}
