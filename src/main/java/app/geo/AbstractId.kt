/*
 * Base for UUID-backed identifier types: ordering follows the wrapped UUID, and the text form is
 * its upper-case string.
 */
package app.geo

import android.os.Parcelable
import java.util.Locale
import java.util.UUID

abstract class AbstractId : Comparable<AbstractId>, Parcelable {

    abstract val raw: UUID

    // Upper-case form of [raw], built on first use
    private var upperCaseId: String? = null

    /**
     * UUID order compares the high 64 bits first, as signed longs, and ignores subclass, so two id
     * types holding one UUID compare as 0.
     */
    override fun compareTo(other: AbstractId): Int = raw.compareTo(other.raw)

    override fun toString(): String = upperCaseId ?: raw.toString().uppercase(Locale.ROOT).also { upperCaseId = it }
}
