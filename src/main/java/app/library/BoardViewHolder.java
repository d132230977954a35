/*
 * Common abstract base for board row holders; it adds nothing to its parent.
 */
package app.library;

import android.view.View;

public abstract class BoardViewHolder extends com.melsanor.apputils.recyclerview.RecyclableViewHolder {
    public BoardViewHolder(View view) {
        super(view);
    }
}
