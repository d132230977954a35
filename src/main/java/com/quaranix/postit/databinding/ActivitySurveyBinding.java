/*
 * Inflates or wraps the survey screen's layout and looks up its toolbar, title view and web view
 * by id, so callers reach them as fields through one object whose root is the layout's
 * LinearLayout.
 */
package com.quaranix.postit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;

/** Binding for the survey screen (activity_survey): its toolbar, title and web page. */
public final class ActivitySurveyBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView toolbarTitle;
    public final WebView webView;

    private ActivitySurveyBinding(LinearLayout rootView, Toolbar toolbar, TextView toolbarTitle, WebView webView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.webView = webView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySurveyBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root's layout attributes have no parent to apply to, and the
        // view stays unattached until the caller places it.
        return bind(inflater.inflate(R.layout.activity_survey, null, false));
    }

    public static ActivitySurveyBinding bind(View rootView) {
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        TextView toolbarTitle = ViewBindings.findChildViewById(rootView, R.id.toolbarTitle);
        WebView webView = ViewBindings.findChildViewById(rootView, R.id.webView);
        // All three views are required: a missing id fails the binding here rather than at a later
        // field access.
        if (toolbar == null || toolbarTitle == null || webView == null) {
            throw new NullPointerException("Missing required view in activity_survey");
        }
        // The cast assumes the layout's root is a LinearLayout; any other root type fails with a
        // ClassCastException.
        return new ActivitySurveyBinding((LinearLayout) rootView, toolbar, toolbarTitle, webView);
    }
}
