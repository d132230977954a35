package app.board.export

import app.content.ConstantHolder

/**
 * The file formats a board is exported in, with the label analytics reports; the constant in
 * export URIs is the name, which is how the URI is read back.
 */
enum class ViewMode(val label: String) : ConstantHolder {
    POST_IT_ARCHIVE("PostItArchive"),
    PDF("PDF"),
    POWERPOINT("PowerPoint"),
    EXCEL("Excel"),
    IMAGE("Image"),
    ZIP("Zip"),
    TXT("Text");

    override fun getConstant(): String = name
}
