/*
 * Value pair of an optional section and a required field, compared and hashed by both, so two
 * mappings with equal parts are interchangeable as map keys.
 */
package app.capi

public class SectionFieldMapping(section: Corners?, field: ArchiveContext) {
    public val field: ArchiveContext
    public val section: Corners?

    init {
        this.section = section;
        this.field = field;
    }

    override operator fun equals(other: Any?): Boolean {
        if (this === other) {
            return true;
        } else if (other !is SectionFieldMapping) {
            return false;
        } else {
            // Uses ==, so two null sections count as equal.
            if (!(this.section == other.section)) {
                return false
            } else
                if (this.field != other.field) {
                    return false
                }

        }
        return true
    }

    override fun hashCode(): Int {
        // A null section contributes 0, which leaves only the field's hash.
        val result: Int = this.section?.hashCode() ?: 0
        return result * 31 + this.field.hashCode()
    }

    override fun toString(): String {
        return "SectionCustomEventFieldMapping(section=${this.section}, field=${this.field})"
    }
}
