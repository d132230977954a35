/*
 * Parcelable argument carrying the id of a chosen typeface.
 */
package app.identity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class TypefaceArguments(val typefaceId: String) : Parcelable
