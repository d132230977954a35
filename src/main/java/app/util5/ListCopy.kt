package app.util5

import android.os.Parcel
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

object ListCopy {
    @JvmStatic
    fun enforceExactSize(parcel: Parcel, i: Int, i2: Int) {
        if (i != i2) {
            val hexString = Integer.toHexString(i)
            throw SafeParcelReader.ParseException(
                "Expected size " + i2 + " got " + i + " (0x" + hexString + ")",
                parcel
            )
        }
    }
}
