/*
 * Supplies saved-state bundles for several kinds of owner, with kind choosing how owner is read.
 * Kind 0 returns a property's memoryBundle, and kind 1 returns an empty bundle. Kind 2 gathers the
 * state that each scope element of a presenter writes. Any other kind lists the recorded class
 * names. owner must be the type its kind expects, or saveState throws ClassCastException.
 */
package com.melsanor.apputils.appcompat.ui;

import android.os.Bundle;

import com.melsanor.apputils.appcompat.mvp.LifecyclePresenterObserver;

import activity.BaseComponentActivity;
import app.scope.ComponentOwner;
import app.scope.ScopeElement;
import savedstate.SavedStateSupplier;
import savedstate.StateRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StateProvider implements SavedStateSupplier {
    public final int kind;
    public final Object owner;

    public StateProvider(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Bundle saveState() {
        switch (this.kind) {
            case 0:
                return ((SavedStateProperty) this.owner).memoryBundle;
            case 1:
                Bundle bundle = new Bundle();
                ((BaseComponentActivity) this.owner).getDelegate().getClass();
                return bundle;
            case 2:
                Bundle state = new Bundle(1);
                // Every element writes into one shared bundle, which is then nested under a single
                // key. The returned bundle holds only that entry.
                ComponentOwner componentOwner = (ComponentOwner) ((LifecyclePresenterObserver) this.owner).presenter;
                Bundle presenterState = new Bundle();
                CopyOnWriteArrayList elements = componentOwner.elements;
                if (elements != null) {
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so elements added during
                    // saving are not visited. A null list simply saves an empty bundle.
                    Iterator it = elements.iterator();
                    while (it.hasNext()) {
                        ((ScopeElement) it.next()).onSaveState(componentOwner, presenterState);
                    }
                }
                state.putParcelable("com.melsanor.apputils.PRESENTER_STATE", presenterState);
                return state;
            default:
                Bundle restoreState = new Bundle();
                // Copies the set into a list in insertion order, with no duplicates.
                restoreState.putStringArrayList("classes_to_restore", new ArrayList<>((LinkedHashSet) this.owner));
                return restoreState;
        }
    }

    public StateProvider(StateRegistry registry) {
        // Kind 3 is handled by the default branch of saveState. The set starts empty, and this
        // provider registers itself with the registry under a fixed key.
        this.kind = 3;
        this.owner = new LinkedHashSet<>();
        registry.register("androidx.savedstate.Restarter", this);
    }
}
