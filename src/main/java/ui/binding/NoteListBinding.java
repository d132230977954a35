/*
 * Holds four views given by the caller and reports the CoordinatorLayout as the binding root;
 * nothing is looked up or inflated here.
 */
package ui.binding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;

public final class NoteListBinding implements ViewBinding {
    public final CoordinatorLayout root;
    public final AppBarLayout appBar;
    public final RecyclerView recyclerView;
    public final MaterialToolbar toolbar;

    public NoteListBinding(CoordinatorLayout root, AppBarLayout appBar, RecyclerView recyclerView, MaterialToolbar toolbar) {
        this.root = root;
        this.appBar = appBar;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    /**
     * Returns the same root object passed to the constructor, with no cast or kind switch.
     */
    @Override
    public View getRoot() {
        return this.root;
    }
}
