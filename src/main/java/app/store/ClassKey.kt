/*
 * Wraps a class descriptor as a key whose equality and hash depend only on the descriptor; its
 * type and text form come from the descriptor's default type.
 */
package app.store

import descriptors.ClassDescriptor
import types.Type

class ClassKey(val descriptor: ClassDescriptor) : TypeReceiver {

    override fun getType(): Type {
        return descriptor.defaultType()
    }

    override fun equals(other: Any?): Boolean {
        val key = other as? ClassKey
        return descriptor == key?.descriptor
    }

    override fun hashCode(): Int {
        return descriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{" + descriptor.defaultType() + "}"
    }
}
