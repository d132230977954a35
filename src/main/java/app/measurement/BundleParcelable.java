/*
 * Wraps a Bundle so it can be written to a Parcel. CREATOR supplies the static factory Android
 * requires for reading instances back.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.content.ErrorReporter;
import app.ui2.ParcelableBase;

public final class BundleParcelable extends ParcelableBase {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<BundleParcelable> CREATOR = (Parcelable.Creator) new ParcelCreators(0);
    public final Bundle bundle;

    public BundleParcelable(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override // app.ui2.ParcelableBase, android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // The value returned by beginHeader is passed to endHeader, so the bundle, written as
        // field 1, lies between the two calls.
        int before = ErrorReporter.beginHeader(dest, 20293);
        ErrorReporter.writeBundle(dest, 1, this.bundle);
        ErrorReporter.endHeader(dest, before);
    }
}
