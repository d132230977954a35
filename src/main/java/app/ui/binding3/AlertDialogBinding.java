package app.ui.binding3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaranix.postit.common.ui.AlertDialogLayout;

import f5.a_2;

/**
 * Binding shared by layouts with different root types; variant decides which type getRoot casts
 * the root to.
 */
public final class AlertDialogBinding implements a_2 {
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
     * This constructor always sets variant 2, so getRoot takes the default branch and treats the
     * root as a ConstraintLayout.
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

    @Override
    public final View getRoot() {
        // Each cast is checked at runtime, so a root whose type does not match its variant throws
        // ClassCastException here.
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
