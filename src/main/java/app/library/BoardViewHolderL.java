/*
 * Concrete board holder that only passes its view up to the base.
 */
package app.library;

import android.view.View;

public final class BoardViewHolderL extends BoardViewHolder {
    public BoardViewHolderL(View view) {
        super(view);
    }
}
