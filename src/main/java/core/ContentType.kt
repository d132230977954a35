package core

/** MIME types of report attachments. */
enum class ContentType(private val mimeType: String) {
    JSON("application/json");

    override fun toString() = mimeType
}
