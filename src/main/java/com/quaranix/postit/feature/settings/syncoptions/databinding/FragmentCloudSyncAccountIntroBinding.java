/*
 * Turns the cloud-sync intro layout into typed references to the FAQ text and the two progress
 * buttons. inflate creates the layout detached, optionally adds it to the parent, and passes it to
 * bind; bind finds the three views in turn and either builds the binding or throws, so a returned
 * binding never holds a null view.
 */
package com.quaranix.postit.feature.settings.syncoptions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.progressbutton.ProgressButton;

/**
 * Binding for the cloud-sync intro (fragment_cloud_sync_account_intro): the FAQ link and the
 * sign-up and log-in buttons that IntroActionClickListener handles.
 */
public final class FragmentCloudSyncAccountIntroBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final TextView actionFaq;
    public final ProgressButton actionSignup;
    public final ProgressButton actionLogin;

    private FragmentCloudSyncAccountIntroBinding(LinearLayout rootView, TextView actionFaq, ProgressButton actionSignup, ProgressButton actionLogin) {
        this.rootView = rootView;
        this.actionFaq = actionFaq;
        this.actionSignup = actionSignup;
        this.actionLogin = actionLogin;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentCloudSyncAccountIntroBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_cloud_sync_account_intro, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookups are nested, so each runs only after the previous one succeeded, and id is set
     * before each lookup, so on failure it names the first missing view: for example action_login
     * when the FAQ and sign-up views exist. rootView must be a LinearLayout for the cast to
     * succeed.
     */
    public static FragmentCloudSyncAccountIntroBinding bind(View rootView) {
        int id = R.id.action_faq;
        TextView actionFaq = ViewBindings.findChildViewById(rootView, id);
        if (actionFaq != null) {
            id = R.id.action_signup;
            ProgressButton actionSignup = ViewBindings.findChildViewById(rootView, id);
            if (actionSignup != null) {
                id = R.id.action_login;
                ProgressButton actionLogin = ViewBindings.findChildViewById(rootView, id);
                if (actionLogin != null) {
                    return new FragmentCloudSyncAccountIntroBinding((LinearLayout) rootView, actionFaq, actionSignup, actionLogin);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
