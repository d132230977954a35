/*
 * Exposes ClassId.outerClassId as a reusable property reference; the single INSTANCE carries the
 * JVM getter signature, and get casts its receiver to ClassId, throwing on any other type.
 */
package app.cards.query

import kotlin.jvm.internal.PropertyReference1Impl
import org.jetbrains.kotlin.name.ClassId

class OuterClassIdProperty(owner: Class<*>, name: String, signature: String, flags: Int) :
    PropertyReference1Impl(owner, name, signature, flags) {

    override fun get(receiver: Any?): Any? {
        return (receiver as ClassId).outerClassId
    }

    companion object {
        @JvmField
        val INSTANCE = OuterClassIdProperty(
            ClassId::class.java, "outerClassId",
            "getOuterClassId()Lorg/jetbrains/kotlin/name/ClassId;", 0
        )
    }
}
