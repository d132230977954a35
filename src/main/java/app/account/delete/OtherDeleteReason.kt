/*
 * A delete reason labelled Other that carries the user's free-text comments.
 */
package app.account.delete

data class OtherDeleteReason(
    val comments: String
) : DeleteReasonBase("Other") {
    override fun toString(): String = "Other(comments=$comments)"
}
