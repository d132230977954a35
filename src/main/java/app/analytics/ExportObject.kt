package app.analytics

import app.content.ConstantHolder

/**
 * What an export shares, as reported with the share target ("object" attribute).
 */
enum class ExportObject(private val constant: String) : ConstantHolder {
    BOARD("board"),
    CAPTURE("capture"),
    NOTE("note");

    override fun getConstant(): String = constant
}
