/*
 * Wraps an element adapter and changes its behaviour by an integer kind chosen at construction.
 * Kinds 0 and 1 read a JSON array into a mutable list or set and write any iterable as an array,
 * dropping null elements both ways. Kinds 2 to 5 read through unchanged, but when writing they
 * pass null in place of an empty string, collection, list or map. Kind 6 sets a writer flag, kind
 * 7 sets a reader or writer flag, and other kinds set a reader flag. Each flag is set only for the
 * delegate call and restored in a finally block.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class CollectionJsonAdapter(val elementAdapter: JsonAdapter<Any?>, val kind: Int) :
  JsonAdapter<Any?>() {

  override fun fromJson(reader: JsonReader): Any? = when (kind) {
    0 -> if (reader.peek() == JsonReader.Token.NULL) {
      reader.nextNull()
    } else {
      val result = mutableListOf<Any?>()
      reader.beginArray()
      while (reader.hasNext()) {
        // Null elements are skipped, so [1, null, 2] reads as a two-element list.
        elementAdapter.fromJson(reader)?.let(result::add)
      }
      reader.endArray()
      result
    }

    1 -> if (reader.peek() == JsonReader.Token.NULL) {
      reader.nextNull()
    } else {
      val result = mutableSetOf<Any?>()
      reader.beginArray()
      while (reader.hasNext()) {
        // Besides skipping nulls, the set merges duplicates, so [1, 1, null] reads as a
        // one-element set.
        elementAdapter.fromJson(reader)?.let(result::add)
      }
      reader.endArray()
      result
    }

    // Kinds 2 to 5 differ from plain delegation only when writing.
    2 -> elementAdapter.fromJson(reader)
    3 -> elementAdapter.fromJson(reader)
    4 -> elementAdapter.fromJson(reader)
    5 -> elementAdapter.fromJson(reader)
    6 -> elementAdapter.fromJson(reader)

    7 -> {
      val wasLenient = reader.isLenient
      reader.isLenient = true
      try {
        elementAdapter.fromJson(reader)
      } finally {
        reader.isLenient = wasLenient
      }
    }

    else -> {
      // Any kind not matched above lands here. The previous failOnUnknown setting is kept so that
      // the finally block restores it even if the delegate throws.
      val skipForUnknownProperties = reader.failOnUnknown()
      reader.setFailOnUnknown(true)
      try {
        elementAdapter.fromJson(reader)
      } finally {
        reader.setFailOnUnknown(skipForUnknownProperties)
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: Any?) = when (kind) {
    0 -> {
      @Suppress("UNCHECKED_CAST")
      val list = value as Iterable<Any?>?
      if (list == null) {
        writer.nullValue()
      } else {
        writer.beginArray()
        // Null items are not written, so a list holding a and null is written as a one-element
        // array.
        list.map { item -> if (item != null) elementAdapter.toJson(writer, item) }
        writer.endArray()
      }
      Unit
    }

    1 -> {
      @Suppress("UNCHECKED_CAST")
      val set = value as Iterable<Any?>?
      if (set == null) {
        writer.nullValue()
      } else {
        writer.beginArray()
        set.map { item -> if (item != null) elementAdapter.toJson(writer, item) }
        writer.endArray()
      }
      Unit
    }

    2 -> {
      elementAdapter.toJson(
        writer,
        if (value == null || (value as String?).isNullOrEmpty()) null else value
      )
      Unit
    }

    3 -> {
      elementAdapter.toJson(
        writer,
        if (value == null || (value as Collection<*>?).isNullOrEmpty()) null else value
      )
      Unit
    }

    4 -> {
      elementAdapter.toJson(
        writer,
        if (value == null || (value as List<*>?).isNullOrEmpty()) null else value
      )
      Unit
    }

    5 -> {
      elementAdapter.toJson(
        writer,
        if (value == null || (value as Map<*, *>?).isNullOrEmpty()) null else value
      )
      Unit
    }

    6 -> {
      val serializeNulls = writer.serializeNulls
      // With serializeNulls forced on, the delegate's name-and-null pairs are written out instead
      // of dropped. The caller's setting returns afterwards.
      writer.serializeNulls = true
      try {
        elementAdapter.toJson(writer, value)
      } finally {
        writer.serializeNulls = serializeNulls
      }
      Unit
    }

    7 -> {
      val wasLenient = writer.isLenient
      writer.isLenient = true
      try {
        elementAdapter.toJson(writer, value)
      } finally {
        writer.isLenient = wasLenient
      }
      Unit
    }

    else -> elementAdapter.toJson(writer, value)
  }

  override fun toString(): String {
    return when (kind) {
      // Only kinds 6 to 8 name their flag, for example the adapter's string followed by .lenient()
      // for kind 7.
      6 -> "$elementAdapter.serializeNulls()"
      7 -> "$elementAdapter.lenient()"
      8 -> "$elementAdapter.failOnUnknown()"
      else -> super.toString()
    }
  }
}
