/*
 * Concrete board holder that only passes its view up to the base.
 */
package app.library;

import android.view.View;

public final class BoardViewHolderM extends BoardViewHolder {
    public BoardViewHolderM(View view) {
        super(view);
    }
}
