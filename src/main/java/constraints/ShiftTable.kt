package constraints

/**
 * Bit offset of the minimum height in packed constraints, indexed by the two-bit focus code:
 * the minimum width starts at bit 2, so each offset is 2 plus the bits the width gets for that
 * code (16, 18, 15 and 13 bits).
 */
object ShiftTable {
    @JvmField
    val offsets = intArrayOf(18, 20, 17, 15)
}
