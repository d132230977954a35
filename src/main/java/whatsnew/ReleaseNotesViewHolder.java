/*
 * RecyclerView holder that keeps an AlertDialogBinding and uses its root, cast to
 * ConstraintLayout, as the item view. The cast throws if that root is another view type.
 */
package whatsnew;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding3.AlertDialogBinding;

public final class ReleaseNotesViewHolder extends RecyclerView.ViewHolder {
    public final AlertDialogBinding binding;
    
    public ReleaseNotesViewHolder(final AlertDialogBinding alertDialogBinding) {
        super((ConstraintLayout) alertDialogBinding.root);
        this.binding = alertDialogBinding;
    }
}
