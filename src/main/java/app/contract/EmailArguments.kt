/*
 * Carries email content in which only recipients and plain text vary, because the other lists are
 * fixed as empty, so equality and hashing depend in effect on to and plainText alone.
 */
package app.contract

import android.net.Uri

/**
 * cc, bcc and attachments are always empty lists.
 */
public class EmailArguments(plainText: String?, to: List<String>?) {
    public val to: List<String>? = to
    public val cc: List<String>? = emptyList()
    /**
     * bcc refers to the same empty list object as cc.
     */
    public val bcc: List<String>? = cc
    public val plainText: String? = plainText
    public val attachments: List<Uri>? = emptyList()

    override operator fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is EmailArguments) {
            if (this.to != (other as EmailArguments).to) {
                return false
            } else if (this.cc != (other as EmailArguments).cc) {
                return false
            } else if (this.bcc != (other as EmailArguments).bcc) {
                return false
            } else if (this.plainText != (other as EmailArguments).plainText) {
                return false
            } else if (this.attachments != (other as EmailArguments).attachments) {
                return false
            } else {
                return true
            }
        } else {
            return false
        }
    }

    /**
     * Worked example with to and plainText null: each empty list hashes to 1, so hash goes from 0
     * to 1, then 32, then 32 × 29791 = 953312, and the result is 953312 × 31 + 1 = 29552673.
     */
    override fun hashCode(): Int {
        val result: Int = this.to?.hashCode() ?: 0
        var hash: Int = result * 31 + (this.cc?.hashCode() ?: 0)
        hash = hash * 31 + (this.bcc?.hashCode() ?: 0)
        // subject and htmlText are always null and add nothing beyond two more factors of 31
        hash = hash * 29791 + (this.plainText?.hashCode() ?: 0)
        return hash * 31 + (this.attachments?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "Arguments(to=${this.to}, cc=${this.cc}, bcc=${this.bcc}, subject=null, htmlText=null, plainText=${this.plainText}, attachments=${this.attachments})"
    }
}
