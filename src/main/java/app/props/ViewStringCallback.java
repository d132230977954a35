/*
 * Single-method callback that takes a View and a String and returns nothing.
 */
package app.props;

import android.view.View;

public interface ViewStringCallback {
    void onSelect(View v, String s);
}
