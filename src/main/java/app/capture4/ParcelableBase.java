/*
 * Abstract Parcelable root; subclasses must supply describeContents and writeToParcel.
 */
package app.capture4;

import android.os.Parcelable;

public abstract class ParcelableBase implements Parcelable {
}
