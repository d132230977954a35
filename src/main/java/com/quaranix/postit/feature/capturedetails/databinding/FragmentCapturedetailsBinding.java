/*
 * Binds the eleven named views of the capture details layout to final fields, so callers reach
 * them without lookups. inflate creates the layout detached, adds it to the parent on request and
 * hands the root to bind. bind looks up each id under the root in a fixed order and builds the
 * binding only when all eleven are present; otherwise it throws with the missing id's resource
 * name. The root view must be a FrameLayout.
 */
package com.quaranix.postit.feature.capturedetails.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;

/**
 * Binding for the capture details screen (fragment_capturedetails): the capture's canvas, app bar,
 * title, delete action and corner editing bar.
 */
public final class FragmentCapturedetailsBinding implements ViewBinding {
    /**
     * Private so callers go through getRoot; it is the view that bind received, cast to
     * FrameLayout.
     */
    private final FrameLayout rootView;
    public final com.google.android.material.appbar.AppBarLayout appBar;
    public final android.widget.LinearLayout bottomBar;
    public final com.quaranix.postit.common.ui.canvasview.CanvasView canvasView;
    public final android.widget.ImageButton confirm;
    public final android.widget.LinearLayout content;
    public final android.widget.ImageButton exitEditAction;
    public final android.widget.ImageButton rotate;
    public final android.widget.TextView subtitleView;
    public final android.widget.LinearLayout title;
    public final android.widget.TextView titleView;
    public final com.google.android.material.appbar.MaterialToolbar toolbar;

    /**
     * Private, so instances come only from bind, which passes no null argument.
     */
    private FragmentCapturedetailsBinding(FrameLayout rootView, com.google.android.material.appbar.AppBarLayout appBar, android.widget.LinearLayout bottomBar, com.quaranix.postit.common.ui.canvasview.CanvasView canvasView, android.widget.ImageButton confirm, android.widget.LinearLayout content, android.widget.ImageButton exitEditAction, android.widget.ImageButton rotate, android.widget.TextView subtitleView, android.widget.LinearLayout title, android.widget.TextView titleView, com.google.android.material.appbar.MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.bottomBar = bottomBar;
        this.canvasView = canvasView;
        this.confirm = confirm;
        this.content = content;
        this.exitEditAction = exitEditAction;
        this.rotate = rotate;
        this.subtitleView = subtitleView;
        this.title = title;
        this.titleView = titleView;
        this.toolbar = toolbar;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentCapturedetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, inflate returns the layout's own root; with true it would
        // return the parent instead, and bind would search and cast the wrong view.
        View root = inflater.inflate(R.layout.fragment_capturedetails, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws here, before bind runs.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentCapturedetailsBinding bind(View rootView) {
        // id always holds the last id tried, so after a break it names the view that was not
        // found; the initial 0 is never read, because the first lookup sets id before any break.
        int id = 0;
        // Each lookup stops at the first missing view, whose id the error names.
        find: {
            id = R.id.app_bar;
            // findChildViewById searches the root's descendants, not the root itself; a null
            // result leaves the labeled block and skips the constructor.
            com.google.android.material.appbar.AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) break find;
            id = R.id.bottom_bar;
            android.widget.LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) break find;
            id = R.id.canvas_view;
            com.quaranix.postit.common.ui.canvasview.CanvasView canvasView = ViewBindings.findChildViewById(rootView, id);
            if (canvasView == null) break find;
            id = R.id.confirm;
            android.widget.ImageButton confirm = ViewBindings.findChildViewById(rootView, id);
            if (confirm == null) break find;
            id = R.id.content;
            android.widget.LinearLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) break find;
            id = R.id.exit_edit_action;
            android.widget.ImageButton exitEditAction = ViewBindings.findChildViewById(rootView, id);
            if (exitEditAction == null) break find;
            id = R.id.rotate;
            android.widget.ImageButton rotate = ViewBindings.findChildViewById(rootView, id);
            if (rotate == null) break find;
            id = R.id.subtitle_view;
            android.widget.TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) break find;
            id = R.id.title;
            android.widget.LinearLayout title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) break find;
            id = R.id.title_view;
            android.widget.TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) break find;
            id = R.id.toolbar;
            com.google.android.material.appbar.MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break find;
            // Reached only when all eleven lookups succeeded; the cast throws ClassCastException
            // if the layout's root is not a FrameLayout.
            return new FragmentCapturedetailsBinding((FrameLayout) rootView, appBar, bottomBar, canvasView, confirm, content, exitEditAction, rotate, subtitleView, title, titleView, toolbar);
        }
        // Example: if R.id.rotate is absent, id equals R.id.rotate here, and getResourceName gives
        // its full package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The resource name in the message points at the layout's missing view rather than at a
        // later null dereference.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
