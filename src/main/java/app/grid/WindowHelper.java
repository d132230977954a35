/*
 * Exposes one shared instance of a subclass that adds no members.
 */
package app.grid;

import com.google.android.gms.internal.measurement.c5_2;

public final class WindowHelper extends c5_2 {
    public static final WindowHelper INSTANCE = new WindowHelper();
}
