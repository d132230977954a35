/*
 * Gives Parcelable subclasses a describeContents that reports 0, meaning no special contents.
 */
package app.ui2;

import android.os.Parcelable;

public abstract class ParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
