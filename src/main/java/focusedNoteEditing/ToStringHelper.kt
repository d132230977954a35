package focusedNoteEditing

object ToStringHelper {

    /**
     * Enum constants passed as plain ints hold ordinal + 1 (0 stands for null); this gives the
     * ordinal that a when over the enum switches on.
     */
    fun duplicateIndex(value: Int): Int = value - 1
}
