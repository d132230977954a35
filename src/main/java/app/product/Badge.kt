/*
 * Plain value holding badge text and two color integers.
 */
package app.product

data class Badge(
    val text: String,
    val color: Int,
    val textColor: Int
)
