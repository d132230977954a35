package app.res

import android.content.res.TypedArray

object TypedArrayChecks {
    /** Throws when the attribute at index has no value in the set. */
    @JvmStatic
    fun checkAttribute(attributes: TypedArray, index: Int) {
        require(attributes.hasValue(index)) { "Attribute not defined in set." }
    }
}
