/*
 * Hooks a dialog fragment into Hilt injection by wrapping its base context in a
 * FragmentContextWrapper, building a FragmentComponentManager lazily in u, and injecting the
 * fragment through that component. G1 and F1 both create the wrapper before injecting, and the
 * injected flag lets only the first of them inject. M1 wraps each inflater's context with this
 * fragment.
 */
package com.quaranix.postit.feature.miro.export;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.quaranix.postit.common.ui.BaseAlertDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import dd.d_2;

import qg.a_2;

import ug.b_2;

public abstract class Hilt_EditOcrTextDialogFragment extends BaseAlertDialogFragment implements b_2 {
    public ViewComponentManager.FragmentContextWrapper contextWrapper;
    public boolean hasBaseContext;
    /**
     * volatile lets the unlocked null check in u see a fully built manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public final void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = new ViewComponentManager.FragmentContextWrapper(super.q1(), this);
            hasBaseContext = a_2.a(super.q1());
        }
    }

    @Override
    public final Object u() {
        // Lazily create the component manager with double-checked locking
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.u();
    }

    @Override
    public final Context q1() {
        // null comes back only when there is no base context and hasBaseContext is false;
        // otherwise the wrapper is built on demand.
        if (super.q1() == null && !hasBaseContext) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory P() {
        return sg.a_2.b(this, super.P());
    }

    @Override
    public final void G1(Context context) {
        super.G1(context);
        initContextWrapper();
        // Both attach paths reach this point, so the flag keeps n from running twice.
        if (!injected) {
            injected = true;
            ((d_2) u()).n((EditOcrTextDialogFragment) this);
        }
    }

    @Override
    public final void F1(Activity activity) {
        this.J = true;
        ViewComponentManager.FragmentContextWrapper contextWrapper = this.contextWrapper;
        // The check passes when no wrapper exists yet or the wrapper's activity matches the new
        // one.
        d.f_2.k(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        if (!injected) {
            injected = true;
            ((d_2) u()).n((EditOcrTextDialogFragment) this);
        }
    }

    @Override
    public final LayoutInflater M1(Bundle bundle) {
        LayoutInflater M1 = super.M1(bundle);
        // A new wrapper is built around each inflater instead of reusing contextWrapper.
        return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(M1, this));
    }
}
