package galbevel;

import android.view.View;

import com.melsanor.apputils.recyclerview.RecyclableViewHolder;

public abstract class BaseViewHolder extends RecyclableViewHolder {
    /**
     * Common parent for the row holders here; it passes the row's root view to RecyclableViewHolder.
     */
    public BaseViewHolder(View root) {
        super(root);
    }
}
