/*
 * Client-side stub for a remote measurement service. It wraps an IBinder under a fixed interface
 * descriptor and implements AnimatorEndListener by writing each call's arguments into a Parcel,
 * which it passes to the base class with a per-method number. Calls with no result go through K.
 * Calls with a result go through c, read the reply Parcel, then recycle it. The receiving side
 * reads arguments in write order, so the order of writes in each method must not change, and each
 * method must keep its own number.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.measurement.x_2;
import com.google.android.gms.internal.measurement.z_2;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementServiceProxy extends x_2 implements AnimatorEndListener {
    public MeasurementServiceProxy(IBinder iBinder) {
        // The descriptor string names the remote interface and has to match the one the service
        // side expects.
        super(iBinder, "com.google.android.gms.measurement.internal.IMeasurementService", 0);
    }

    @Override // app.measurement.AnimatorEndListener
    public final void setConsentDefaults(ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, config);
        K(data, 26);
    }

    @Override // app.measurement.AnimatorEndListener
    public final void logEventWithMetadata(MeasurementEvent event, ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, event);
        // The event precedes the config in the parcel, matching the parameter order.
        z_2.b(data, config);
        K(data, 1);
    }

    @Override // app.measurement.AnimatorEndListener
    public final List getConditionalUserProperties(String str, String str2, ConfigEntry config) {
        Parcel data = g();
        data.writeString(str);
        data.writeString(str2);
        z_2.b(data, config);
        // The reply is read as a typed list of RecordInfo built by RecordInfo.CREATOR, then
        // recycled before the list is returned.
        Parcel reply = c(data, 16);
        ArrayList createTypedArrayList = reply.createTypedArrayList(RecordInfo.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override // app.measurement.AnimatorEndListener
    public final String getAppInstanceId(ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, config);
        Parcel reply = c(data, 11);
        // The reply holds a single string, which is null if the service wrote a null string.
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override // app.measurement.AnimatorEndListener
    public final void resetAnalyticsData(ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, config);
        K(data, 27);
    }

    @Override // app.measurement.AnimatorEndListener
    public final List getUserProperties(String str, String str2, boolean z, ConfigEntry config) {
        Parcel data = g();
        data.writeString(str);
        data.writeString(str2);
        ClassLoader classLoader = z_2.a;
        // The boolean is sent as an int: 1 for true, 0 for false.
        data.writeInt(z ? 1 : 0);
        z_2.b(data, config);
        Parcel reply = c(data, 14);
        // Unlike the conditional property calls, this reply is read as a LabelInfo list.
        ArrayList createTypedArrayList = reply.createTypedArrayList(LabelInfo.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override // app.measurement.AnimatorEndListener
    public final void setDefaultEventParameters(ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, config);
        K(data, 18);
    }

    @Override // app.measurement.AnimatorEndListener
    public final List getUserPropertiesByOrigin(String str, String str2, String str3, boolean z) {
        // Sends three strings and the flag but no config; the result is read as a LabelInfo list.
        Parcel data = g();
        // The first argument is always sent as null.
        data.writeString(null);
        data.writeString(str2);
        data.writeString(str3);
        ClassLoader classLoader = z_2.a;
        data.writeInt(z ? 1 : 0);
        Parcel reply = c(data, 15);
        ArrayList createTypedArrayList = reply.createTypedArrayList(LabelInfo.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override // app.measurement.AnimatorEndListener
    public final void setEventParameters(Bundle bundle, ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, bundle);
        z_2.b(data, config);
        K(data, 19);
    }

    @Override // app.measurement.AnimatorEndListener
    public final BundleParcelable getDefaultEventParameters(ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, config);
        Parcel reply = c(data, 21);
        // The reply's parcelable result is decoded with BundleParcelable.CREATOR and cast to that
        // type before the reply is recycled.
        BundleParcelable result = (BundleParcelable) z_2.a(reply, BundleParcelable.CREATOR);
        reply.recycle();
        return result;
    }

    @Override // app.measurement.AnimatorEndListener
    public final void setUserProperty(LabelInfo label, ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, label);
        z_2.b(data, config);
        K(data, 2);
    }

    @Override // app.measurement.AnimatorEndListener
    public final void recordEventTime(long j, String str, String str2, String str3) {
        Parcel data = g();
        // Writes the long first and then three strings, with no config.
        data.writeLong(j);
        data.writeString(str);
        data.writeString(str2);
        data.writeString(str3);
        K(data, 10);
    }

    @Override // app.measurement.AnimatorEndListener
    public final void beginSession(ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, config);
        K(data, 20);
    }

    @Override // app.measurement.AnimatorEndListener
    public final List getConditionalUserPropertiesForApp(String str, String str2, String str3) {
        Parcel data = g();
        // The first argument is always sent as null.
        data.writeString(null);
        data.writeString(str2);
        data.writeString(str3);
        Parcel reply = c(data, 17);
        ArrayList createTypedArrayList = reply.createTypedArrayList(RecordInfo.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override // app.measurement.AnimatorEndListener
    public final void resetDataOnConsent(ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, config);
        K(data, 25);
    }

    @Override // app.measurement.AnimatorEndListener
    public final void registerApp(ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, config);
        K(data, 4);
    }

    @Override // app.measurement.AnimatorEndListener
    public final void registerEventListener(ConfigEntry config, IntListHolder listHolder, CaptureResult2 captureResult) {
        Parcel data = g();
        z_2.b(data, config);
        z_2.b(data, listHolder);
        // captureResult is written with z_2.c rather than z_2.b, unlike the other arguments.
        z_2.c(data, captureResult);
        K(data, 29);
    }

    @Override // app.measurement.AnimatorEndListener
    public final byte[] getEventBytes(String str, MeasurementEvent event) {
        Parcel data = g();
        // The event is written before the string, the reverse of the parameter order.
        z_2.b(data, event);
        data.writeString(str);
        Parcel reply = c(data, 9);
        // The reply holds a byte array, read whole with createByteArray.
        byte[] createByteArray = reply.createByteArray();
        reply.recycle();
        return createByteArray;
    }

    @Override // app.measurement.AnimatorEndListener
    public final void setConsent(ConfigEntry config, ImageOrientation orientation) {
        Parcel data = g();
        z_2.b(data, config);
        z_2.b(data, orientation);
        K(data, 30);
    }

    @Override // app.measurement.AnimatorEndListener
    public final void clearConditionalUserProperty(RecordInfo record, ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, record);
        z_2.b(data, config);
        K(data, 12);
    }

    @Override // app.measurement.AnimatorEndListener
    public final void logEventWithCallback(ConfigEntry config, Bundle bundle, EmptyResult callback) {
        Parcel data = g();
        z_2.b(data, config);
        z_2.b(data, bundle);
        // As in registerEventListener, the callback goes through z_2.c while the data arguments
        // use z_2.b.
        z_2.c(data, callback);
        K(data, 31);
    }

    @Override // app.measurement.AnimatorEndListener
    public final void initialize(ConfigEntry config) {
        Parcel data = g();
        z_2.b(data, config);
        K(data, 6);
    }
}
