/*
 * Reads and writes the top-level Accounts object, handing each of its four properties to a nested
 * adapter fetched from Moshi at construction. fromJson records in a bitmask which keys it has
 * seen. When all four were seen it calls the primary constructor; otherwise it passes the mask to
 * Kotlin's defaults constructor, which is found by reflection once and then cached. toJson always
 * writes all four names in a fixed order.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.quaranix.postit.common.moshi.WriteNullIfEmpty
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.NamedJsonAdapter

class AccountsJsonAdapter(moshi: Moshi) : NamedJsonAdapter<Accounts>("KotshiJsonAdapter(Accounts)") {
  /**
   * Volatile so a constructor looked up on one thread is visible to the others; a race only
   * repeats the lookup.
   */
  @Volatile
  private var constructor: Constructor<Accounts>? = null

  private val trelloAdapter: JsonAdapter<Accounts.Trello> = moshi.adapter(Accounts.Trello::class.java,
      emptySet(), "trello")

  /**
   * Carries the WriteNullIfEmpty qualifier annotation, so Moshi resolves this map adapter through
   * whatever factory handles that qualifier rather than a plain map adapter.
   */
  private val miroAdapter: JsonAdapter<Map<Accounts.Miro.ID, Accounts.Miro>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Accounts.Miro.ID::class.java, Accounts.Miro::class.java),
      setOf(WriteNullIfEmpty()), "miro")

  private val lucidAdapter: JsonAdapter<Accounts.Lucid> = moshi.adapter(Accounts.Lucid::class.java, emptySet(),
      "lucid")

  private val identityAdapter: JsonAdapter<Accounts.Identity> = moshi.adapter(Accounts.Identity::class.java,
      emptySet(), "identity")

  private val options: JsonReader.Options = JsonReader.Options.of("trello", "miro", "lucid",
      "identity")

  override fun fromJson(reader: JsonReader): Accounts? {
    if (reader.peek() == JsonReader.Token.NULL) {
      return reader.nextNull()
    }
    // Starts with every bit set. Bit n stands for constructor parameter n, and a set bit means
    // that parameter should take its default.
    var bitmask: Int = -1
    reader.beginObject()
    var trello: Accounts.Trello? = null
    var miro: Map<Accounts.Miro.ID, Accounts.Miro>? = null
    var lucid: Accounts.Lucid? = null
    var identity: Accounts.Identity? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          val tmpTrello: Accounts.Trello? = trelloAdapter.fromJson(reader)
          trello = tmpTrello
          bitmask = bitmask and 1.inv()
        }
        1 -> {
          val tmpMiro: Map<Accounts.Miro.ID, Accounts.Miro>? = miroAdapter.fromJson(reader)
          miro = tmpMiro
          if (tmpMiro != null) {
            // A null miro keeps its bit set, so a JSON null for miro sends construction down the
            // defaults path instead of the primary constructor, unlike the other three keys.
            bitmask = bitmask and 2.inv()
          }
        }
        2 -> {
          val tmpLucid: Accounts.Lucid? = lucidAdapter.fromJson(reader)
          lucid = tmpLucid
          bitmask = bitmask and 4.inv()
        }
        3 -> {
          val tmpIdentity: Accounts.Identity? = identityAdapter.fromJson(reader)
          identity = tmpIdentity
          bitmask = bitmask and 8.inv()
        }
      }
    }
    reader.endObject()
    // -16 is -1 with the low four bits cleared, meaning every key was read. Example: with only
    // trello and miro present, the mask is -1 & ~1 & ~2 = -4, so the call below runs with the
    // lucid and identity bits still set.
    if (bitmask == -16) {
      return Accounts(
        trello = trello,
        miro = miro!!,
        lucid = lucid,
        identity = identity)
    }
    // Some properties are absent: let the synthetic defaults constructor fill them in.
    val constructor = this.constructor ?: Accounts::class.java.getDeclaredConstructor(
        Accounts.Trello::class.java, Map::class.java, Accounts.Lucid::class.java,
        Accounts.Identity::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java)
        .also { this.constructor = it }
    // The trailing null fills the DefaultConstructorMarker slot, which Kotlin requires but never
    // reads.
    return constructor.newInstance(trello, miro, lucid, identity, bitmask, null)
  }

  override fun toJson(writer: JsonWriter, value_: Accounts?) {
    if (value_ == null) {
      writer.nullValue()
      return
    }
    writer.beginObject()
    writer.name("trello")
    trelloAdapter.toJson(writer, value_.trello)
    writer.name("miro")
    miroAdapter.toJson(writer, value_.miro)
    writer.name("lucid")
    lucidAdapter.toJson(writer, value_.lucid)
    writer.name("identity")
    identityAdapter.toJson(writer, value_.identity)
    writer.endObject()
  }
}
