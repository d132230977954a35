/*
 * Packs six Moshi factory rules into one class, and create switches on the mode fixed at
 * construction. Each rule checks the requested type and its qualifier annotations, then either
 * builds an adapter or returns null so Moshi tries its next factory. The adapters it builds often
 * wrap delegates that moshi supplies for element, key or value types, using the qualifiers that
 * the annotation lists. The constructor is private, so the six companion instances are the only
 * ones.
 */
package app.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import app.content.ConstantHolder
import com.quaranix.postit.common.moshi.HexColor
import com.quaranix.postit.common.moshi.ItemQualifier
import com.quaranix.postit.common.moshi.KeyQualifier
import com.quaranix.postit.common.moshi.SkipNulls
import com.quaranix.postit.common.moshi.ValueQualifier
import com.quaranix.postit.common.moshi.WriteNullIfEmpty
import com.squareup.moshi.internal.Util
import timber.log.Timber
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Creates adapters for common Moshi qualified annotations.
 *
 * @property mode selects the adapter creation rule.
 */
internal class QualifiedJsonAdapterFactory private constructor(
    private val mode: Int,
) : JsonAdapter.Factory {
    override fun create(
        type: Type,
        annotations: MutableSet<out Annotation>,
        moshi: Moshi,
    ): JsonAdapter<*>? {
        when (mode) {
            0 -> {
                // nextAnnotations returns null when HexColor is absent and the remaining
                // annotations otherwise; {@HexColor} alone leaves an empty set and goes on, while
                // any extra qualifier declines.
                val qualifiers = Types.nextAnnotations(annotations, HexColor::class.java)
                if (qualifiers == null || qualifiers.isNotEmpty()) {
                    return null
                }

                val rawType = Types.getRawType(type)
                return when (rawType) {
                    // Boxed and primitive forms share one adapter per width.
                    Int::class.javaPrimitiveType, Int::class.javaObjectType -> PlatformTypeAdapter(5)
                    Long::class.javaPrimitiveType, Long::class.javaObjectType -> PlatformTypeAdapter(6)
                    else -> null
                }
            }

            1 -> {
                // A type with no annotations at all declines.
                if (annotations.isEmpty()) return null

                val rawType = Types.getRawType(type)
                if (rawType == Map::class.java) {
                    val keyQualifier = annotations.filterIsInstance<KeyQualifier>().firstOrNull()
                    val valueQualifier = annotations.filterIsInstance<ValueQualifier>().firstOrNull()

                    val supportedAnnotations = linkedSetOf<Annotation>()
                    listOfNotNull(keyQualifier, valueQualifier).forEach(supportedAnnotations::add)
                    // Set equality requires the annotations to be exactly the key and value
                    // qualifiers found. For example, @KeyQualifier plus any other annotation
                    // declines, and so does a set holding neither of them.
                    if (annotations != supportedAnnotations) return null

                    require(Map::class.java.isAssignableFrom(rawType))

                    // Resolves Map's type arguments through the declared type; a raw Map has none
                    // and falls back to Any keys and values.
                    val mapType = Util.resolve(
                        type,
                        rawType,
                        Util.getGenericSupertype(type, rawType, Map::class.java),
                    )
                    val typeArgs =
                        (mapType as? ParameterizedType)?.let { parameterized ->
                            parameterized.actualTypeArguments
                        } ?: arrayOf<Type>(Any::class.java, Any::class.java)

                    val keyType = typeArgs[0]
                    val valueType = typeArgs[1]

                    // The classes listed on KeyQualifier become the key adapter's qualifiers;
                    // without it the key adapter is unqualified, and the same holds for values.
                    val keyQualifiers =
                        keyQualifier?.qualifiers?.map { qc -> qc.java }?.toTypedArray() ?: emptyArray()
                    val keyAdapter = moshi.adapter<Any?>(keyType, *keyQualifiers)
                    val valueQualifiers =
                        valueQualifier?.qualifiers?.map { qc -> qc.java }?.toTypedArray() ?: emptyArray()
                    val valueAdapter = moshi.adapter<Any?>(valueType, *valueQualifiers)

                    return MapJsonAdapter(keyAdapter, valueAdapter, 0)
                }

                if (rawType == Collection::class.java || rawType == List::class.java) {
                    // Only the first annotation in the set's iteration order is checked for
                    // ItemQualifier.
                    val qualifier = annotations.firstOrNull() as? ItemQualifier
                    if (qualifier != null) {
                        val os = qualifier.qualifiers
                        Timber.d("Got annotation %s", qualifier)
                        Timber.d("Qualifiers: %s", os.contentToString())

                        // For example, List<String> gives String, whose adapter is built with the
                        // listed item qualifiers.
                        val itemType = Types.collectionElementType(type, rawType)
                        val itemQualifiers = qualifier.qualifiers.map { qc -> qc.java }.toTypedArray()
                        val delegate = moshi.adapter<Any>(itemType, *itemQualifiers)

                        // Mode 1 reads a JSON array into the new mutable list element by element
                        // and maps JSON null to null.
                        return WrappingJsonAdapter(
                            delegate,
                            { mutableListOf<Any>() },
                            1,
                        )
                    }
                }

                // Same as the list case, but elements collect into a mutable set, so duplicate
                // decoded values collapse.
                if (rawType == Set::class.java) {
                    val qualifier = annotations.firstOrNull() as? ItemQualifier
                    if (qualifier != null) {
                        val itemType = Types.collectionElementType(type, rawType)
                        val itemQualifiers = qualifier.qualifiers.map { qc -> qc.java }.toTypedArray()
                        val delegate = moshi.adapter<Any>(itemType, *itemQualifiers)

                        return WrappingJsonAdapter(
                            delegate,
                            { mutableSetOf<Any>() },
                            1,
                        )
                    }
                }

                // Other raw types, or a collection whose first annotation is not ItemQualifier,
                // decline.
                return null
            }

            2 -> {
                // Parameterized types decline; only plain enum classes that implement
                // ConstantHolder match.
                val rawType = type as? Class<*> ?: return null
                return if (rawType.isEnum && ConstantHolder::class.java.isAssignableFrom(rawType)) {
                    // getEnumConstants returns the constants in declaration order.
                    val values = (rawType.getEnumConstants() as Array<ConstantHolder>)
                    EnumJsonAdapter(values)
                } else {
                    null
                }
            }

            3 -> {
                // SkipNulls must be the first annotation, or the factory declines.
                val qualifier = annotations.firstOrNull() as? SkipNulls ?: return null
                // The same item qualifiers feed every delegate, including both the key and value
                // adapters of a map.
                val itemQualifiers = qualifier.itemQualifiers.map { qc -> qc.java }.toTypedArray()
                val rawType = Types.getRawType(type)
                return when {
                    rawType == Collection::class.java || rawType == List::class.java -> {
                        val itemType = Types.collectionElementType(type, rawType)
                        CollectionJsonAdapter(moshi.adapter(itemType, *itemQualifiers), 0)
                    }

                    rawType == Set::class.java -> {
                        val itemType = Types.collectionElementType(type, rawType)
                        CollectionJsonAdapter(moshi.adapter(itemType, *itemQualifiers), 1)
                    }

                    // A raw Map without type arguments declines.
                    rawType == Map::class.java && type is ParameterizedType -> {
                        val keyAdapter = moshi.adapter<Any?>(type.actualTypeArguments[0], *itemQualifiers)
                        val valueAdapter = moshi.adapter<Any?>(type.actualTypeArguments[1], *itemQualifiers)
                        MapJsonAdapter(keyAdapter, valueAdapter, 1)
                    }

                    else -> null
                }
            }

            4 -> {
                // Tries the kinds in order and returns the first non-null adapter.
                return AdapterKind.PRIMITIVE.create(type, annotations, moshi)
                    ?: AdapterKind.OBJECT.create(type, annotations, moshi)
                    ?: AdapterKind.LIST.create(type, annotations, moshi)
            }

            else -> {
                // The delegate is requested with WriteNullIfEmpty removed from the qualifiers, so
                // Moshi does not route it back to this rule.
                val qualifiers = Types.nextAnnotations(annotations, WriteNullIfEmpty::class.java) ?: return null
                val rawType = Types.getRawType(type)
                // Each supported raw type gets its own wrapper mode, 2 to 5; Set and any other
                // type decline.
                return when (rawType) {
                    String::class.java -> {
                        CollectionJsonAdapter(moshi.adapter(type, qualifiers, null), 2)
                    }

                    Collection::class.java -> {
                        CollectionJsonAdapter(moshi.adapter(type, qualifiers, null), 3)
                    }

                    List::class.java -> {
                        CollectionJsonAdapter(moshi.adapter(type, qualifiers, null), 4)
                    }

                    Map::class.java -> {
                        CollectionJsonAdapter(moshi.adapter(type, qualifiers, null), 5)
                    }

                    else -> null
                }
            }
        }
    }

    companion object {
        /**
         * Each instance is fixed to one mode and is shared for all lookups.
         */
        val hexColorFactory = QualifiedJsonAdapterFactory(0)
        val qualifiedFactory = QualifiedJsonAdapterFactory(1)
        val enumFactory = QualifiedJsonAdapterFactory(2)
        val skipNullsFactory = QualifiedJsonAdapterFactory(3)
        val compositeFactory = QualifiedJsonAdapterFactory(4)
        val writeNullFactory = QualifiedJsonAdapterFactory(5)
    }
}
