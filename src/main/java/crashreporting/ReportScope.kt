package crashreporting

import timber.log.Timber

/** Extra data for the errors reported in one [withScope] block. */
class ReportScope {
    internal val attachments = ArrayList<Pair<String, String>>()

    fun addAttachment(content: String, contentType: String) {
        attachments += content to contentType
    }
}

/** Runs [block]; the attachments it adds are logged with the errors it reports. */
fun withScope(block: ReportScope.() -> Unit) {
    val scope = ReportScope()
    scope.block()
    scope.attachments.forEach { (content, type) -> Timber.e("attachment (%s): %s", type, content) }
}
