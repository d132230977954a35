/*
 * Inflates the what's-new layout and looks up each required child by ID into final fields; the
 * root itself serves as the TouchStealingCoordinatorLayout. inflate always inflates without
 * attaching, adds the root to the parent only when asked, and then calls bind. bind checks the IDs
 * in field order and throws on the first one that is absent. So a binding either holds every view
 * or is never built.
 */
package com.quaranix.postit.feature.whatsnew.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.RoundedHeaderView;

/**
 * Binding for the what's-new screen (fragment_whats_new): the views that WhatsNewFragment and its
 * insets and offset listeners read.
 */
public final class FragmentWhatsNewBinding implements ViewBinding {
    /**
     * The root view itself: bind casts it rather than looking it up, and getRoot returns it.
     */
    public final com.quaranix.postit.feature.whatsnew.TouchStealingCoordinatorLayout coordinatorLayout;
    public final AppBarLayout appBar;
    public final CollapsingToolbarLayout collapsingToolbarLayout;
    public final RoundedHeaderView header;
    public final ImageView logo;
    public final TextView version;
    public final TextView title;
    public final LinearLayout contentContainer;
    public final TextView subtitle;
    public final View divider;
    public final RecyclerView recyclerView;
    public final FrameLayout footerBar;
    public final FrameLayout footer;
    public final Button actionButton;
    public final ImageView footerImage;

    /**
     * Private, so instances come only from bind, once every lookup has found its view.
     */
    private FragmentWhatsNewBinding(com.quaranix.postit.feature.whatsnew.TouchStealingCoordinatorLayout coordinatorLayout, AppBarLayout appBar, CollapsingToolbarLayout collapsingToolbarLayout, RoundedHeaderView header, ImageView logo, TextView version, TextView title, LinearLayout contentContainer, TextView subtitle, View divider, RecyclerView recyclerView, FrameLayout footerBar, FrameLayout footer, Button actionButton, ImageView footerImage) {
        this.coordinatorLayout = coordinatorLayout;
        this.appBar = appBar;
        this.collapsingToolbarLayout = collapsingToolbarLayout;
        this.header = header;
        this.logo = logo;
        this.version = version;
        this.title = title;
        this.contentContainer = contentContainer;
        this.subtitle = subtitle;
        this.divider = divider;
        this.recyclerView = recyclerView;
        this.footerBar = footerBar;
        this.footer = footer;
        this.actionButton = actionButton;
        this.footerImage = footerImage;
    }

    @Override
    public com.quaranix.postit.feature.whatsnew.TouchStealingCoordinatorLayout getRoot() {
        return coordinatorLayout;
    }

    /**
     * When attachToParent is true, parent must not be null, since addView is called on it
     * directly.
     */
    public static FragmentWhatsNewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater give the root layout params that suit the parent, while
        // false keeps it from attaching there, so the add below happens only on request.
        View root = inflater.inflate(R.layout.fragment_whats_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each view is searched for under rootView by its ID. id always holds the ID being tried, so
     * missing can name it. For example, if the layout lacks divider, the lookups from appBar to
     * subtitle succeed and missing is then called with R.id.divider.
     */
    public static FragmentWhatsNewBinding bind(View rootView) {
        int id;
        id = R.id.appBar;
        AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
        if (appBar == null) return missing(rootView, id);
        id = R.id.collapsingToolbarLayout;
        CollapsingToolbarLayout collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, id);
        if (collapsingToolbarLayout == null) return missing(rootView, id);
        id = R.id.header;
        RoundedHeaderView header = ViewBindings.findChildViewById(rootView, id);
        if (header == null) return missing(rootView, id);
        id = R.id.logo;
        ImageView logo = ViewBindings.findChildViewById(rootView, id);
        if (logo == null) return missing(rootView, id);
        id = R.id.version;
        TextView version = ViewBindings.findChildViewById(rootView, id);
        if (version == null) return missing(rootView, id);
        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) return missing(rootView, id);
        id = R.id.contentContainer;
        LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
        if (contentContainer == null) return missing(rootView, id);
        id = R.id.subtitle;
        TextView subtitle = ViewBindings.findChildViewById(rootView, id);
        if (subtitle == null) return missing(rootView, id);
        id = R.id.divider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) return missing(rootView, id);
        id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) return missing(rootView, id);
        id = R.id.footerBar;
        FrameLayout footerBar = ViewBindings.findChildViewById(rootView, id);
        if (footerBar == null) return missing(rootView, id);
        id = R.id.footer;
        FrameLayout footer = ViewBindings.findChildViewById(rootView, id);
        if (footer == null) return missing(rootView, id);
        id = R.id.actionButton;
        Button actionButton = ViewBindings.findChildViewById(rootView, id);
        if (actionButton == null) return missing(rootView, id);
        id = R.id.footerImage;
        ImageView footerImage = ViewBindings.findChildViewById(rootView, id);
        if (footerImage == null) return missing(rootView, id);
        // The lookups never check the root's type, so a root that is not a
        // TouchStealingCoordinatorLayout fails here with a ClassCastException.
        return new FragmentWhatsNewBinding((com.quaranix.postit.feature.whatsnew.TouchStealingCoordinatorLayout) rootView, appBar, collapsingToolbarLayout, header, logo, version, title, contentContainer, subtitle, divider, recyclerView, footerBar, footer, actionButton, footerImage);
    }

    /**
     * Declared to return the binding so that bind can write return missing(...), but it never
     * returns: it always throws a NullPointerException with the ID's full resource name.
     */
    private static FragmentWhatsNewBinding missing(View rootView, int id) {
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
