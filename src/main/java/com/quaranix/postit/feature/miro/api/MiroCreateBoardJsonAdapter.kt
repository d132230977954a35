/*
 * Reads and writes MiroRequests.CreateBoard as a JSON object with name, description and
 * sharingPolicy, handing sharingPolicy to the adapter Moshi supplies for that type. fromJson
 * gathers each key into a local and records in a bit mask which defaulted parameters were read. It
 * rejects a missing or null name, then calls either the plain constructor or, when defaults are
 * needed, a reflective one that takes the mask. toJson writes all three keys.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class MiroCreateBoardJsonAdapter(moshi: Moshi) : NamedJsonAdapter<MiroRequests.CreateBoard>(
        "KotshiJsonAdapter(MiroRequests.CreateBoard)") {
    /**
     * The index order (0 name, 1 description, 2 sharingPolicy) is what the when in fromJson
     * switches on.
     */
    private val options = JsonReader.Options.of("name", "description", "sharingPolicy")

    private val sharingPolicyAdapter: JsonAdapter<MiroRequests.CreateBoard.SharingPolicy?> = moshi.adapter(MiroRequests.CreateBoard.SharingPolicy::class.java, emptySet(), "sharingPolicy")
    @Volatile
    private var constructorCache: Constructor<MiroRequests.CreateBoard>? = null

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): MiroRequests.CreateBoard? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }

        reader.beginObject()
        // a bit is cleared for every defaulted parameter that was read
        var i = -1
        
        // declare a local var for every field
        var name: String? = null
        var description: String? = null
        var sharingPolicy: MiroRequests.CreateBoard.SharingPolicy? = null

        while (reader.hasNext()) when (reader.selectName(options)) {
            -1 -> {
                reader.skipName()
                reader.skipValue()
            }
            0 -> {
                if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    name = reader.nextString()
                }
            }
            1 -> {
                if (reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue()
                } else {
                    description = reader.nextString()
                }
                // Cleared even for JSON null, so an explicit null reaches the constructor instead
                // of the declared default.
                i = i and 2.inv()
            }
            2 -> {
                sharingPolicy = sharingPolicyAdapter.fromJson(reader)
                // A null policy keeps bit 4 set, so the declared default is used.
                if (sharingPolicy != null) {
                    i = i and 4.inv()
                }
            }
        }

        reader.endObject()
        // name has no default, so an absent key or a JSON null throws here, naming the field and
        // the reader path.
        val errorBuilder = if (name == null) null.appendNullableError("name", "name") else null
        if (errorBuilder != null) {
            throw JsonDataException(errorBuilder.append(" (at path ").append(reader.path).append(')').toString())
        }
        
        // invoke constructor
        return if (i == -7) {
            // i is -7 only when bits 2 and 4 were both cleared, so nothing needs a default. Bit 4
            // is cleared only for a non-null policy, which keeps the !! from failing.
            MiroRequests.CreateBoard(
                        name = name!!,
                        description = description, 
                        sharingPolicy = sharingPolicy!!)
        } else {
            // For {"name":"A","description":"B"} the mask is -1 and not 2 = -3, so only
            // sharingPolicy takes its default; the final null fills the DefaultConstructorMarker
            // slot.
            val localConstructor: Constructor<MiroRequests.CreateBoard> = 
                constructorCache 
                ?: MiroRequests.CreateBoard::class.java.getDeclaredConstructor(java.lang.String::class.java, java.lang.String::class.java, MiroRequests.CreateBoard.SharingPolicy::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { constructorCache = it }
            localConstructor.newInstance(
                name,
                description,
                sharingPolicy, 
                i, 
                null)
        }
        
    }

    override fun toJson(writer: JsonWriter, value: MiroRequests.CreateBoard?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // A null description is written through value(String?), which Moshi emits as null or omits
        // depending on the writer's serializeNulls setting.
        writer
            .beginObject()
            .name("name")
            .value(value.name)
            .name("description")
            .value(value.description)
            .name("sharingPolicy")
            .apply { sharingPolicyAdapter.toJson(this, value.sharingPolicy) }
            .endObject()
    }
}
