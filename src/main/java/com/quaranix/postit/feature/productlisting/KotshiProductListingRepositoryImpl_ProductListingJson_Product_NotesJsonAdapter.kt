/*
 * Reads and writes the notes product JSON object, using the index of each key in options to pick
 * which local slot receives its value. fromJson gathers all values in one pass and reports every
 * missing required key in a single JsonDataException. It then builds Notes with the plain
 * constructor when every defaulted parameter was read, or with a cached synthetic constructor
 * otherwise. Nested values (size, noteSize, retailers, colors, badges) go to adapters fetched from
 * the Moshi instance once at construction, and toJson writes a constant type tag followed by the
 * fields in a fixed order.
 */
package com.quaranix.postit.feature.productlisting

import app.product.Colors
import app.product.FixedSize
import app.product.Size
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import se.ansman.kotshi.InternalKotshiApi
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

@OptIn(InternalKotshiApi::class)
class KotshiProductListingRepositoryImpl_ProductListingJson_Product_NotesJsonAdapter(moshi: Moshi) : NamedJsonAdapter<ProductListingRepositoryImpl.ProductListingJson.Product.Notes>("KotshiJsonAdapter(ProductListingRepositoryImpl.ProductListingJson.Product.Notes)") {

    /**
     * Looked up the first time a defaulted parameter is missing and reused afterwards; Volatile
     * makes the cached handle visible across threads, and a race between threads only repeats the
     * reflective lookup.
     */
    @Volatile
    private var defaultConstructor: Constructor<ProductListingRepositoryImpl.ProductListingJson.Product.Notes>? = null

    private val sizeAdapter: JsonAdapter<Size> = moshi.adapter(Size::class.java, emptySet(), "size")

    private val noteSizeAdapter: JsonAdapter<FixedSize> = moshi.adapter(FixedSize::class.java, emptySet(), "noteSize")

    /**
     * Built with Types.newParameterizedType so Moshi resolves an adapter for List of Retailer
     * elements rather than for a raw List.
     */
    private val retailersAdapter: JsonAdapter<List<ProductListingRepositoryImpl.ProductListingJson.Product.Retailer>> = moshi.adapter(Types.newParameterizedType(List::class.java, ProductListingRepositoryImpl.ProductListingJson.Product.Retailer::class.java), emptySet(), "retailers")

    private val colorsAdapter: JsonAdapter<Colors> = moshi.adapter(Colors::class.java, emptySet(), "colors")

    private val badgesAdapter: JsonAdapter<List<ProductListingRepositoryImpl.ProductListingJson.Badge>> = moshi.adapter(Types.newParameterizedType(List::class.java, ProductListingRepositoryImpl.ProductListingJson.Badge::class.java), emptySet(), "badges")

    /**
     * Order matters: selectName returns the position of the matched key in this list, and fromJson
     * uses that position as the when branch, so reordering names means renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "image", "name", "description", "size", "noteSize", "padCount", "noteCount", "retailers", "colors", "badges", "type")

    override fun fromJson(reader: JsonReader): ProductListingRepositoryImpl.ProductListingJson.Product.Notes? {
        // A JSON null yields a null Notes instead of an error.
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        reader.beginObject()
        var error: StringBuilder? = null
        var mutable0: String? = null
        var mutable1: String? = null
        var mutable2: String? = null
        var mutable3: String? = null
        var mutable4: Size? = null
        var mutable5: FixedSize? = null
        // Primitive Ints cannot mark absence with null, so padCount and noteCount carry separate
        // set flags that are checked after the loop.
        var mutable6: Int = 0
        var set6: Boolean = false
        var mutable7: Int = 0
        var set7: Boolean = false
        var mutable8: List<ProductListingRepositoryImpl.ProductListingJson.Product.Retailer>? = null
        var mutable9: Colors? = null
        var mutable10: List<ProductListingRepositoryImpl.ProductListingJson.Badge>? = null
        // Each cleared bit marks a defaulted constructor parameter that was read.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is skipped, which leaves the slot null so it is reported
                // as missing, just like an absent key.
                0 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else mutable0 = reader.nextString()
                1 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else mutable1 = reader.nextString()
                2 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else mutable2 = reader.nextString()
                3 -> if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else mutable3 = reader.nextString()
                4 -> {
                    mutable4 = sizeAdapter.fromJson(reader)
                    // Bit 0x10 is the size parameter's position; it is cleared even when the
                    // nested adapter returns null, so a present but null size is passed through
                    // rather than defaulted.
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    mutable5 = noteSizeAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        mutable6 = reader.nextInt()
                        set6 = true
                    }

                }
                7 -> {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.skipValue()
                    } else {
                        mutable7 = reader.nextInt()
                        set7 = true
                    }

                }
                8 -> mutable8 = retailersAdapter.fromJson(reader)
                9 -> mutable9 = colorsAdapter.fromJson(reader)
                10 -> {
                    mutable10 = badgesAdapter.fromJson(reader)
                    // Unlike size and noteSize, badges counts as supplied only when non-null; a
                    // JSON null leaves bit 0x400 set so the constructor default applies.
                    if (mutable10 != null) {
                        mask = mask and 0x400.inv()
                    }
                }
                // The type tag is consumed and discarded; toJson writes a fixed tag instead.
                11 -> reader.nextString()
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        if (mutable0 == null) {
            error = error.appendNullableError("id", "id")
        }

        if (mutable1 == null) {
            error = error.appendNullableError("image", "image")
        }

        if (mutable2 == null) {
            error = error.appendNullableError("name", "name")
        }

        if (mutable3 == null) {
            error = error.appendNullableError("description", "description")
        }

        // An absent count and a JSON-null count are both reported as missing here.
        if (!set6) {
            error = error.appendNullableError("padCount", "padCount")
        }

        if (!set7) {
            error = error.appendNullableError("noteCount", "noteCount")
        }

        if (mutable8 == null) {
            error = error.appendNullableError("retailers", "retailers")
        }

        if (mutable9 == null) {
            error = error.appendNullableError("colors", "colors")
        }

        // Every missing key has been appended by this point, so one exception names them all,
        // together with the reader's path.
        if (error != null) throw JsonDataException("${error} (at path ${reader.getPath()})")

        // -1073 is -1 with bits 0x10, 0x20 and 0x400 cleared (16 + 32 + 1024 = 1072), so this
        // branch runs only when size, noteSize and badges were all read and the direct constructor
        // can be called; badges is non-null here because its bit clears only in that case.
        if (mask == -1073) {
            return ProductListingRepositoryImpl.ProductListingJson.Product.Notes(
                id = mutable0!!,
                image = mutable1!!,
                name = mutable2!!,
                description = mutable3!!,
                size = mutable4,
                noteSize = mutable5,
                padCount = mutable6,
                noteCount = mutable7,
                retailers = mutable8!!,
                colors = mutable9!!,
                badges = mutable10!!
            )
        }

        // Some optional properties are missing, so let the synthetic constructor apply their defaults.
        val constructor = defaultConstructor
            ?: ProductListingRepositoryImpl.ProductListingJson.Product.Notes::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Size::class.java,
                FixedSize::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                List::class.java,
                Colors::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java
            ).also { defaultConstructor = it }
        // The mask tells Kotlin's synthetic constructor which parameters to default. With badges
        // absent, mask is -49 (only 0x10 and 0x20 cleared), so bit 0x400 stays set and badges
        // receives its declared default while the null passed for it is ignored; the last argument
        // is the DefaultConstructorMarker placeholder.
        return constructor.newInstance(
            mutable0,
            mutable1,
            mutable2,
            mutable3,
            mutable4,
            mutable5,
            mutable6,
            mutable7,
            mutable8,
            mutable9,
            mutable10,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductListingRepositoryImpl.ProductListingJson.Product.Notes?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // Keys are written in a fixed order, starting with the constant type tag; each nested
        // adapter writes its value right after its name() call on the same writer.
        val v = writer.beginObject()
                .name("type").value("notes")
                .name("id").value(value.id)
                .name("image").value(value.image)
                .name("name").value(value.name)
                .name("description").value(value.description)
                .name("size")
        sizeAdapter.toJson(v, value.size)
        val toReturnV = v.name("noteSize")
        noteSizeAdapter.toJson(toReturnV, value.noteSize)
        // padCount and noteCount are widened to Long to use JsonWriter's numeric value overload.
        val v5 = toReturnV
                .name("padCount").value(value.padCount.toLong())
                .name("noteCount").value(value.noteCount.toLong())
                .name("retailers")
        retailersAdapter.toJson(v5, value.retailers)
        val v6 = v5
                .name("colors")
        colorsAdapter.toJson(v6, value.colors)
        val v7 = v6
                .name("badges")
        badgesAdapter.toJson(v7, value.badges)
        v7.endObject()
    }
}
