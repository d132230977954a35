package app.board.export

import app.content.ConstantHolder

/**
 * The file formats a board is exported in; the constant in export URIs is the name, which is how
 * the URI is read back.
 */
enum class ViewMode : ConstantHolder {
    POSTIT,
    PDF,
    PPTX,
    XLSX,
    PNG,
    ZIP,
    TXT;

    override fun getConstant(): String = name
}
