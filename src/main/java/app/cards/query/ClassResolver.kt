/*
 * Resolves class ids to class models by wrapping LookupFunctions mode 11 with the storage's
 * memoize call and invoking it with a ClassKey.
 */
package app.cards.query

import app.archive.ArchiveRecordMapper
import app.functions.LookupFunctions
import app.model.ClassModel
import app.names.NameConstants
import org.jetbrains.kotlin.name.ClassId

class ClassResolver(val components: BundleHolder) {
    val lookup: ArchiveRecordMapper = components.storage.memoize(LookupFunctions(11, this))

    fun resolve(classId: ClassId, classData: ClassData?): ClassModel? {
        // ClassKey compares by class id only, so calls with the same id but different class data
        // give equal keys.
        val key = ClassKey(classId, classData)
        return lookup.invoke(key) as ClassModel?
    }

    companion object {
        @JvmField
        val SPECIAL_CLASS_IDS: Set<ClassId>

        init {
            val name = NameConstants.special.toQualifiedName()
            // The set holds exactly one class id, built from the special name constant when the
            // companion is initialized.
            SPECIAL_CLASS_IDS = setOf(ClassId(name.b(), name.a.f()))
        }
    }
}
