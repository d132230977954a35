package com.quaranix.postit.feature.cloudsync.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

/**
 * View binding of dialog_conflict_resolution: the description, the options (keep this copy, keep
 * the server copy, keep both), the cancel and the resolve buttons.
 */
public final class DialogConflictResolutionBinding implements ViewBinding {
    public final LinearLayout a;

    /** Cancel. */
    public final Button b;

    /** What the conflict is about. */
    public final TextView c;

    /** Keep both copies (hidden for delete conflicts). */
    public final RadioButton d;

    /** The options. */
    public final RadioGroup e;

    /** The local copy. */
    public final RadioButton f;

    /** The server copy. */
    public final RadioButton g;

    /** Resolve with the checked option. */
    public final Button h;

    private DialogConflictResolutionBinding(LinearLayout root, Button cancel, TextView description, RadioButton keepBoth,
                                            RadioGroup options, RadioButton useLocal, RadioButton useRemote, Button resolve) {
        this.a = root;
        this.b = cancel;
        this.c = description;
        this.d = keepBoth;
        this.e = options;
        this.f = useLocal;
        this.g = useRemote;
        this.h = resolve;
    }

    @Override
    public LinearLayout getRoot() {
        return a;
    }

    public static DialogConflictResolutionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_conflict_resolution, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogConflictResolutionBinding bind(View root) {
        return new DialogConflictResolutionBinding((LinearLayout) root, root.findViewById(R.id.conflict_cancel),
                root.findViewById(R.id.conflict_description), root.findViewById(R.id.conflict_keep_both),
                root.findViewById(R.id.conflict_options), root.findViewById(R.id.conflict_use_local),
                root.findViewById(R.id.conflict_use_remote), root.findViewById(R.id.conflict_resolve));
    }
}
