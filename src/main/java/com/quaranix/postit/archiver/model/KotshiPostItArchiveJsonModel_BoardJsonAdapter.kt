/*
 * Moshi adapter for Board objects, generic in the group type G, whose concrete type arrives as
 * types[0]. toJson writes each property in turn and hands UUID, colour and the clusters list to
 * delegate adapters fetched from Moshi at construction. fromJson matches names through the options
 * table, gathers values in locals and fails if UUID or creationDate is missing. It then calls
 * Board's constructor directly when every defaultable property appeared. Otherwise it calls
 * Kotlin's default-arguments constructor, found by reflection and cached, with a bitmask that
 * marks which properties take their defaults.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor
import java.lang.reflect.Type

import kotlin.jvm.internal.DefaultConstructorMarker

import app.geo.ItemId

import se.ansman.kotshi.NamedJsonAdapter

import se.ansman.kotshi.KotshiUtils.appendNullableError

class KotshiPostItArchiveJsonModel_BoardJsonAdapter<G : PostItArchiveJsonModel.Group<*>>(moshi: Moshi, types: Array<Type>) : NamedJsonAdapter<PostItArchiveJsonModel.Board<G>>("KotshiJsonAdapter(PostItArchiveJsonModel.Board)") {
    
    @Volatile
    private var defaultConstructor: Constructor<PostItArchiveJsonModel.Board<G>>? = null
    
    private val uUIDAdapter = moshi.adapter<ItemId>(ItemId::class.java, kotlin.collections.emptySet(), "UUID")
    
    private val digitalNoteColorAdapter = moshi.adapter<PostItArchiveJsonModel.ColorRGBA>(PostItArchiveJsonModel.ColorRGBA::class.java, kotlin.collections.emptySet(), "digitalNoteColor")
    
    /**
     * Builds the parameterized type List<types[0]> so each cluster goes through Moshi's adapter
     * for the concrete group type. types must hold at least one element.
     */
    private val clustersAdapter = moshi.adapter<List<G>>(Types.newParameterizedType(kotlin.collections.List::class.java, types[0]), kotlin.collections.emptySet(), "clusters")
    
    /**
     * The position of each name is the index selectName returns, and it matches the when branches
     * in fromJson. Reordering this list means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("UUID", "name", "creationDate", "digitalNoteColor", "clusters", "lastUsedTypeface")
    
    override fun toJson(writer: JsonWriter, value: PostItArchiveJsonModel.Board<G>?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("UUID").let { uUIDAdapter.toJson(it, value.UUID) }
        writer.name("name").value(value.name)
        writer.name("creationDate").value(value.creationDate)
        writer.name("digitalNoteColor").let { digitalNoteColorAdapter.toJson(it, value.digitalNoteColor) }
        writer.name("clusters").let { clustersAdapter.toJson(it, value.clusters) }
        writer.name("lastUsedTypeface").value(value.lastUsedTypeface)
        writer.endObject()
    }
    
    override fun fromJson(reader: JsonReader): PostItArchiveJsonModel.Board<G>? {
        // A JSON null gives a null Board rather than an error.
        if (reader.peek() === JsonReader.Token.NULL) return reader.nextNull<Nothing>()
        reader.beginObject()
        // Each optional property that was read clears its bit; set bits tell the constructor to use the default
        var mask = -1
        var UUIDValue: ItemId? = null
        var nameValue: String? = null
        var creationDateValue: String? = null
        var creationDateSet = false
        var digitalNoteColorValue: PostItArchiveJsonModel.ColorRGBA? = null
        var clustersValue: List<G>? = null
        var lastUsedTypefaceValue: String? = null
        while (reader.hasNext()) {
            // Unknown names give -1, and the name and its value are both skipped, so extra fields
            // are tolerated.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                
                // UUID has no mask bit. A null from the delegate is caught by the
                // required-property check after the loop.
                0 -> UUIDValue = (uUIDAdapter.fromJson(reader) as ItemId?)
                
                1 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        nameValue = reader.nextString()
                    }
                    // The bit is cleared even for an explicit null, so the constructor receives
                    // null instead of Board's default name.
                    mask = mask and 0x2.inv()
                }
                
                2 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        creationDateValue = reader.nextString()
                        // creationDate is required, so it uses a flag instead of a mask bit. The
                        // flag is set only for a non-null string, which means an explicit null
                        // counts as missing.
                        creationDateSet = true
                    }
                }
                
                3 -> {
                    digitalNoteColorValue = (digitalNoteColorAdapter.fromJson(reader) as PostItArchiveJsonModel.ColorRGBA?)
                    // Cleared even when the delegate returns null, so an explicit null overrides
                    // the default colour.
                    mask = mask and 0x8.inv()
                }
                
                4 -> {
                    clustersValue = clustersAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                
                5 -> {
                    if (reader.peek() === JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        lastUsedTypefaceValue = reader.nextString()
                    }
                    mask = mask and 0x20.inv()
                }
                
            }
        }
        reader.endObject()
        // Every missing required property is collected before throwing, so one exception names all
        // of them plus the reader path.
        var missingRequiredPropertiesBuffer: StringBuilder? = null
        if (UUIDValue == null) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "UUID", "UUID")
        }
        if (!creationDateSet) {
            missingRequiredPropertiesBuffer = missingRequiredPropertiesBuffer.appendNullableError(
                    "creationDate", "creationDate")
        }
        if (missingRequiredPropertiesBuffer != null) {
            throw JsonDataException("""${missingRequiredPropertiesBuffer.append(" (at path ").append(reader.getPath()).append(')')}""")
        }
        // -59 is -1 with bits 0x2, 0x8, 0x10 and 0x20 cleared (58 covers name, colour, clusters
        // and typeface), so all four defaultable properties appeared. If only clusters is absent,
        // the mask is -43 (-1 minus 0x2A). The reflective path then runs with bit 0x10 still set,
        // and Board supplies its default clusters.
        if (mask == -59) {
            return PostItArchiveJsonModel.Board<G>(
            UUID = UUIDValue!!,
            name = nameValue,
            creationDate = creationDateValue!!,
            digitalNoteColor = digitalNoteColorValue,
            clusters = clustersValue,
            lastUsedTypeface = lastUsedTypefaceValue
            )
        }
        // The trailing Int and DefaultConstructorMarker parameters belong to Kotlin's
        // default-arguments constructor. The class list before them must follow Board's
        // constructor parameters in order and type.
        @Suppress("UNCHECKED_CAST")
        val constructor = defaultConstructor ?: (PostItArchiveJsonModel.Board::class.java.getDeclaredConstructor(
                ItemId::class.java, String::class.java, String::class.java, PostItArchiveJsonModel.ColorRGBA::class.java,
                kotlin.collections.List::class.java, String::class.java, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java) as Constructor<PostItArchiveJsonModel.Board<G>>).also { defaultConstructor = it }
        // The final null fills the marker parameter. For each set mask bit, the constructor
        // ignores the passed value and uses the declared default.
        return constructor.newInstance(UUIDValue, nameValue, creationDateValue, digitalNoteColorValue, clustersValue,
                lastUsedTypefaceValue, mask, null)
    }
    
}
