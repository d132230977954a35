/*
 * Input for SendEmailContract: recipients, optional body text and attachment URIs, plus copy lists
 * that are always empty. Equality compares the lists and the text. The subject is a fixed string
 * that appears only in the hash and in toString.
 */
package app.navigation

import android.net.Uri

class EmailArguments(
    val to: List<String>,
    val text: String?,
    val attachments: List<Uri>,
) {
    /**
     * Always empty. SendEmailContract still puts these as CC and BCC extras, and equals compares
     * them, which always matches.
     */
    val cc = emptyList<String>()
    val bcc = emptyList<String>()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is EmailArguments) return false

        if (to != other.to ||
            cc != other.cc ||
            bcc != other.bcc ||
            text != other.text ||
            attachments != other.attachments
        ) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = to.hashCode()
        result = 31 * result + cc.hashCode()
        result = 31 * result + bcc.hashCode()
        // This term is a constant, so it shifts every hash the same way and never tells two
        // instances apart.
        result = 31 * result + "Post-it® Android Bug Report".hashCode()
        // A null text hashes to 0 through Kotlin's nullable hashCode.
        result = 31 * result + text.hashCode()
        result = 31 * result + attachments.hashCode()
        return result
    }

    override fun toString(): String = "Arguments(" +
        "to=$to, " +
        "cc=$cc, " +
        "bcc=$bcc, " +
        "subject=Post-it® Android Bug Report, " +
        "text=$text, " +
        "attachments=$attachments)"
}
