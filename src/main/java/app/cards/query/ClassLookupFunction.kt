/*
 * Acts as a single function object whose behaviour is fixed by an integer mode at construction.
 * Each call reads the holder's LookupContext at call time, so the context must already be set and
 * must carry a NameResolver, a BundleHolder and a TypeContext, or the casts throw
 * ClassCastException. Modes 0 and 1 turn an integer name index into a class id before looking it
 * up.
 */
package app.cards.query

import app.context.TypeContext
import app.holder.ContextHolder
import app.metadata.NameResolver
import app.model.TypeAliasClassifier
import app.model.findClassifier
import app.proto.TypeProto
import app.resolution.getClassId
import app.types.resolveType

/**
 * One function for three lookups, picked by [mode]: 0 resolves a classifier by its name index,
 * 1 resolves an alias classifier by its name index, any other value resolves a type proto.
 */
class ClassLookupFunction(
    val holder: ContextHolder,
    val mode: Int,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (mode) {
            0 -> {
                val index = (value as Number).toInt()
                val context = holder.context as LookupContext
                val nameResolver = context.nameResolver as NameResolver
                val components = context.components as BundleHolder
                val classId = nameResolver.getClassId(index)
                // When the id's c flag is set, the class goes through the components'
                // resolveClass; otherwise the module is searched directly.
                return if (classId.c) {
                    components.resolveClass(classId)
                } else {
                    components.module.findClassifier(classId)
                }
            }

            1 -> {
                val index = (value as Number).toInt()
                val context = holder.context as LookupContext
                val classId = (context.nameResolver as NameResolver).getClassId(index)
                // Only ids without the c flag are searched, and a found classifier is returned
                // only if it is a TypeAliasClassifier; any other classifier or no match yields
                // null.
                if (!classId.c) {
                    val module = (context.components as BundleHolder).module
                    val classifier = module.findClassifier(classId)
                    if (classifier is TypeAliasClassifier) {
                        return classifier
                    }
                }
                return null
            }

            else -> {
                val type = value as TypeProto
                // The type is resolved against the context's type context, read fresh on each
                // call.
                return resolveType(type, (holder.context as LookupContext).typeContext as TypeContext)
            }
        }
    }
}
