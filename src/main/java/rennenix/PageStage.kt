package rennenix

/** Tells whether a text, laid out at a text size within a width, fits a height. */
interface PageStage {
    fun fits(width: Int, maxHeight: Int, text: String, textSize: Float): Boolean
}
