package galbevel;

import android.view.View;

import com.melsanor.apputils.recyclerview.ItemViewHolder;

public abstract class BaseViewHolder extends ItemViewHolder {
    /**
     * Common parent for the row holders here; it passes the row's root view to ItemViewHolder.
     */
    public BaseViewHolder(View root) {
        super(root);
    }
}
