/*
 * Abstract Parcelable base whose subclasses report through isUpdated whether an update happened.
 */
package app.content;

import android.os.Parcelable;

public abstract class ParcelableUpdateResult implements Parcelable {
    public abstract boolean isUpdated();
}
