/*
 * An Outcome that already holds its value. resolve returns that value without suspending, two
 * Values are equal when their values are equal, and a null value hashes to 0.
 */
package app.outcome

class Value(override val value: Any?) : Outcome {
    override suspend fun resolve(): Any? {
        return value
    }

    // ============================== Value inspection ============================ //

    override fun equals(other: Any?): Boolean =
        other is Value && value == other.value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = "Value(value=$value)"
}
