package app.geo

/**
 * The Post-it note sizes, width by height in inches; [size] holds them in millimetres (a 3x3 note is
 * 76.2 by 76.2). [label] is also the stored value that [parse] reads back.
 */
enum class SizeClass(val label: String, val size: NoteSize) {
    SIZE_1_5X2("1.5x2", NoteSize(38.1f, 50.8f)),
    SIZE_2X1_5("2x1.5", NoteSize(50.8f, 38.1f)),
    SIZE_3X3("3x3", NoteSize(76.2f, 76.2f)),
    SIZE_3X5("3x5", NoteSize(76.2f, 127f)),
    SIZE_5X3("5x3", NoteSize(127f, 76.2f)),
    SIZE_4X4("4x4", NoteSize(101.6f, 101.6f)),
    SIZE_4X6("4x6", NoteSize(101.6f, 152.4f)),
    SIZE_6X4("6x4", NoteSize(152.4f, 101.6f));

    val noteSize: NoteSize get() = size

    // A frame is never smaller than one note of this size.
    val minSize: NoteSize get() = size

    val value: String get() = label

    // The name the capture engine reports and the database stores.
    val persistedName: String get() = label

    /** The same note turned a quarter: width and height swapped. */
    fun transposed(): SizeClass = values().first { it.size.width == size.height && it.size.height == size.width }

    companion object {
        @JvmStatic
        fun parse(value: String): SizeClass =
            values().firstOrNull { it.value == value } ?: throw IllegalArgumentException("Unknown size class $value")
    }
}
