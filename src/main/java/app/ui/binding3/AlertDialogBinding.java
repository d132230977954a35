/*
 * A view binding holding a root and five views in generic slots, with a variant number telling
 * which layout they came from. Variant 1 comes from bind() over an AlertDialogLayout, variant 2
 * from the ConstraintLayout constructor, and any variant from the general constructor. The typed
 * getters cast the same slots differently for variants 0 and 1, and getRoot casts the root
 * according to the variant.
 */
package app.ui.binding3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.AlertDialogLayout;

import androidx.viewbinding.ViewBinding;

public final class AlertDialogBinding implements ViewBinding {
    /**
     * Set to 1 by bind(), to 2 by the ConstraintLayout constructor, and to whatever is passed to
     * the general one.
     */
    public final int variant;
    public final ViewGroup root;
    public final View firstView;
    public final View secondView;
    public final View thirdView;
    public final View fourthView;
    public final View fifthView;


    public AlertDialogBinding(ViewGroup root, View firstView, View secondView, View thirdView, View fourthView, View fifthView, int variant) {
        this.variant = variant;
        this.root = root;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
    }

    /**
     * The argument order differs from the slots: the image goes to thirdView while the two texts
     * fill firstView and secondView, and the variant is fixed at 2.
     */
    public AlertDialogBinding(ConstraintLayout root, ImageView thirdView, TextView firstView, TextView secondView, View fourthView, ImageView fifthView) {
        this.variant = 2;
        this.root = root;
        this.thirdView = thirdView;
        this.firstView = firstView;
        this.secondView = secondView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
    }

    /**
     * Binds the content of an AlertDialogLayout (variant 1); its views come in the order of their
     * ids: buttonBar, buttonPanel, contentPanel, customPanel, header.
     */
    public static AlertDialogBinding bind(AlertDialogLayout root) {
        // findViewById results are stored as returned, so an id missing from the layout leaves
        // that slot null and its getter returns null.
        return new AlertDialogBinding(root, root.findViewById(R.id.buttonBar), root.findViewById(R.id.buttonPanel),
                root.findViewById(R.id.contentPanel), root.findViewById(R.id.customPanel), root.findViewById(R.id.header), 1);
    }

    // Variant 0, a release-notes row.
    public TextView getDate() { return (TextView) firstView; }
    public TextView getDescription() { return (TextView) secondView; }
    public TextView getMore() { return (TextView) thirdView; }
    public TextView getVersion() { return (TextView) fourthView; }
    public TextView getVersionHistory() { return (TextView) fifthView; }

    // Variant 1, the content of an AlertDialogLayout.
    public LinearLayout getButtonBar() { return (LinearLayout) firstView; }
    public View getButtonPanel() { return secondView; }
    public FrameLayout getContentPanel() { return (FrameLayout) thirdView; }
    public FrameLayout getCustomPanel() { return (FrameLayout) fourthView; }
    public View getHeader() { return fifthView; }

    @Override
    public final View getRoot() {
        // Variants 0 and 2, and any other value, cast the root to ConstraintLayout, and variant 1
        // casts it to AlertDialogLayout; a root of another type under that variant throws
        // ClassCastException.
        switch (this.variant) {
            case 0:
                return (ConstraintLayout) this.root;
            case 1:
                return (AlertDialogLayout) this.root;
            default:
                return (ConstraintLayout) this.root;
        }
    }
}
