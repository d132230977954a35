/*
 * View binding that holds an app bar, a toolbar and a list together with their CoordinatorLayout
 * root, which getRoot returns.
 */
package app.ui;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;

public final class ToolbarListBinding implements ViewBinding {
    public final AppBarLayout appBar;
    public final RecyclerView list;
    public final CoordinatorLayout root;
    public final MaterialToolbar toolbar;

    /**
     * Views are stored as given, with no null checks, in the order root, app bar, list, toolbar.
     */
    public ToolbarListBinding(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, RecyclerView recyclerView, MaterialToolbar materialToolbar) {
        this.root = coordinatorLayout;
        this.appBar = appBarLayout;
        this.list = recyclerView;
        this.toolbar = materialToolbar;
    }

    @Override
    public final View getRoot() {
        return this.root;
    }
}
