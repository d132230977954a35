/*
 * Lists the three horizontal alignments that text can take.
 */
package app.geo

enum class TextAlignment {
    LEFT,
    CENTER,
    RIGHT
}
