package app.cards.query

import org.jetbrains.kotlin.name.ClassId

class ClassKey(val classId: ClassId, val classData: ClassData?) {

    // Keys are equal by class id alone; the attached class data is ignored.
    override fun equals(other: Any?): Boolean {
        return other is ClassKey && classId == other.classId
    }

    /**
     * The hash uses only classId to stay consistent with equals, so keys that differ only in
     * classData collide.
     */
    override fun hashCode(): Int {
        return classId.hashCode()
    }
}
