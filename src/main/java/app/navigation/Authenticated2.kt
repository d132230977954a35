/*
 * Carries a non-null token as an authentication result that can cross a Parcel. Equality and hash
 * depend on the token alone, and the parcel holds only that one string, written by writeToParcel
 * and read back through CREATOR and the Parcel constructor.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable

class Authenticated2(val token: String) : BaseAuthResult(), Parcelable {
    /**
     * A null string at this position throws NullPointerException; writeToParcel never writes one
     * because token is non-null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Authenticated2) return false

        if (token != other.token) return false

        return true
    }

    override fun hashCode(): Int = token.hashCode()

    override fun toString(): String = "Authenticated(token=$token)"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
    }

    /**
     * Naming the companion CREATOR gives the class a static field of that name, which is where the
     * platform looks for the creator.
     */
    companion object CREATOR : Parcelable.Creator<Authenticated2> {
        override fun createFromParcel(parcel: Parcel): Authenticated2 {
            return Authenticated2(parcel)
        }

        override fun newArray(size: Int): Array<Authenticated2?> {
            return arrayOfNulls(size)
        }
    }
}
