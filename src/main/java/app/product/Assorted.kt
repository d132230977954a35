/*
 * Size variant that carries only a free-text description.
 */
package app.product

data class Assorted(
    val description: String
) : Size()
