/*
 * Rebuilds TrackedPoint objects from a Parcel by creating an empty point and filling it through
 * readFromParcel; newArray returns arrays filled with null.
 */
package app.animation2

import android.os.Parcel
import android.os.Parcelable

class TrackedPointCreator:Parcelable.Creator<TrackedPoint>
{
    override fun createFromParcel(source:Parcel):TrackedPoint
    {
        return TrackedPoint().apply()
        {
            this.readFromParcel(source)
        }
    }

    override fun newArray(size:Int):Array<TrackedPoint?>
    {
        return arrayOfNulls(size)
    }
}
