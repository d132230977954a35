package app.ui2;

import android.view.Window;

import com.google.android.gms.internal.measurement.c5_2;

/**
 * Uses the platform setter directly, with no reflection.
 */
public final class NavBarDividerColorSetter extends c5_2 {
    @Override // com.google.android.gms.internal.measurement.c5_2
    public final void G(Window window, int i) {
        window.setNavigationBarDividerColor(i);
    }
}
