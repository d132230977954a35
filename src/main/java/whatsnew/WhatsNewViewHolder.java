/*
 * RecyclerView holder that uses the binding's root as its item view and keeps the WhatsNewBinding
 * in a final field for later access to its views.
 */
package whatsnew;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding3.WhatsNewBinding;

public final class WhatsNewViewHolder extends RecyclerView.ViewHolder {
    public final WhatsNewBinding binding;
    
    public WhatsNewViewHolder(final WhatsNewBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
