package galbevel;

import android.widget.TextView;

import app.ui.toolbar.ViewOrTextHolder;

/**
 * ViewHolder for rows containing only a text view.
 */
public final class TextViewHolder extends BaseViewHolder {

    public final TextView textView;

    /**
     * holder's root must be a TextView, or construction throws ClassCastException.
     */
    public TextViewHolder(ViewOrTextHolder holder) {
        super((TextView) holder.getRoot());
        textView = (TextView) holder.getRoot();
    }
}
