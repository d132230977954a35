/*
 * Sets the navigation bar divider colour through Window's public setter.
 */
package app.ui2;

import android.view.Window;


public final class NavBarDividerColorSetter extends NavBarDividerSetter {
    @Override
    public final void setDividerColor(Window window, int color) {
        window.setNavigationBarDividerColor(color);
    }
}
