/*
 * Holds typed references to the views of one screen layout under a CoordinatorLayout root, so
 * callers reach child views without looking them up; getRoot returns that root for the a_2
 * contract.
 */
package app.ui.binding2;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quaranix.postit.common.ui.canvasview.CanvasView;
import com.quaranix.postit.common.ui.plusbutton.PlusButton;

import f5.a_2;

public final class CanvasScreenBinding implements a_2 {
    public final CanvasView canvasView;
    public final View divider;
    /**
     * Holds the stub itself; after inflation the field still points at the stub, so the inflated
     * view must be taken from the inflate result.
     */
    public final ViewStub emptyStub;
    public final ImageView icon;
    public final View placeholder;
    public final PlusButton plusButton;
    public final CoordinatorLayout root;
    public final TextView title;

    /**
     * Parameter order differs from field order, so callers must pass views as root, canvas, title,
     * stub, divider, button, placeholder, icon.
     */
    public CanvasScreenBinding(CoordinatorLayout root, CanvasView canvasView, TextView title, ViewStub emptyStub, View divider, PlusButton plusButton, View placeholder, ImageView icon) {
        super();
        this.root = root;
        this.canvasView = canvasView;
        this.title = title;
        this.emptyStub = emptyStub;
        this.divider = divider;
        this.plusButton = plusButton;
        this.placeholder = placeholder;
        this.icon = icon;
    }

    @Override  // f5.a_2
    public View getRoot() {
        return this.root;
    }
}
