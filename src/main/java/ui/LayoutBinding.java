/*
 * Keeps a binding's root view and one extra object, with a kind number telling getRoot which view
 * type the root is. bind checks a view for its app bar, preferences container, title and toolbar
 * children, then keeps only the root and the title as kind 2. If any child is missing, it throws
 * instead of returning a partial binding.
 */
package ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.canhub.cropper.CropImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.ArrowView;
import com.quaranix.postit.common.ui.ClickableLogoView;
import com.quaranix.postit.common.ui.progressbutton.ProgressButton;
import com.quaranix.postit.feature.library.ScrollingBoardsView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutBinding implements ViewBinding {
    public final int kind;
    public final View root;
    public final Object extra;


    @Override
    public final View getRoot() {
        // The cast checks the stored root against the type expected for kind, and kinds outside 0
        // to 4 expect a LinearLayout. Example: a binding from bind has kind 2 and returns its
        // CoordinatorLayout.
        switch (kind) {
                case 0:
                        return (CropImageView) this.root;

                case 1:
                        return (ScrollingBoardsView) this.root;

                case 2:
                        return (CoordinatorLayout) this.root;

                case 3:
                        return (ProgressButton) this.root;

                case 4:
                        return (FrameLayout) this.root;

                default:
                        return (LinearLayout) this.root;
               }
    }

    public static LayoutBinding bind(View view) {

        // id always holds the id looked up last, so the exception names the first view that was not
        // found.
        int id = R.id.app_bar_layout;
        AppBarLayout appBarLayout = ViewBindings.findChildViewById(view, R.id.app_bar_layout);
        if (appBarLayout != null) {
            // The bound view itself must be a CoordinatorLayout, or this cast throws
            // ClassCastException.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout)view;
            id = R.id.preferences_container;
            NestedScrollView nestedScrollView = ViewBindings.findChildViewById(view, R.id.preferences_container);
            if (nestedScrollView != null) {
                id = R.id.title;
                TextView textView = ViewBindings.findChildViewById(view, R.id.title);
                if (textView != null) {
                    id = R.id.toolbar;
                    MaterialToolbar materialToolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
                    if (materialToolbar != null) {
                        // The app bar, container and toolbar are only checked for presence; the
                        // title TextView is the extra that is kept.
                        return new LayoutBinding(2, coordinatorLayout, textView);
                    }
                }
            }
        }
        // Every failed lookup ends here, and getResourceName turns the last id tried into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Kind 1 keeps the first ScrollingBoardsView as root and the ArrowView as extra. The logo view
     * and the second ScrollingBoardsView are not stored.
     */
    public LayoutBinding(ScrollingBoardsView scrollingBoardsView, ArrowView arrowView, ClickableLogoView clickableLogoView, ScrollingBoardsView scrollingBoardsView2) {
        this.kind = 1;
        this.root = scrollingBoardsView;
        this.extra = arrowView;
    }

    /**
     * Nothing checks that root matches the type getRoot expects for kind; a mismatch only shows up
     * as ClassCastException in getRoot.
     */
    public LayoutBinding(int kind, View root, Object extra) {
        this.kind = kind;
        this.root = root;
        this.extra = extra;
    }
}
