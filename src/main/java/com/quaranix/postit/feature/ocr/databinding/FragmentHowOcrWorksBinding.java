/*
 * Wraps an inflated how-OCR-works view together with the child views its screen uses. bind looks
 * each child up by id under the given root once and stores it in a final field. getRoot returns
 * that root unchanged.
 */
package com.quaranix.postit.feature.ocr.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.R;

/**
 * Binding for the how-OCR-works screen (fragment_how_ocr_works): the views HowOcrWorksFragment
 * reads.
 */
public final class FragmentHowOcrWorksBinding implements ViewBinding {
    public final View root;
    public final MaterialToolbar toolbar;
    public final ImageView screenshot2;
    public final ImageView screenshot3;
    public final TextView align2;
    public final TextView privacyPolicy;

    /**
     * The constructor is private, so bind is the only way to build this binding.
     */
    private FragmentHowOcrWorksBinding(View root, MaterialToolbar toolbar, ImageView screenshot2, ImageView screenshot3, TextView align2, TextView privacyPolicy) {
        this.root = root;
        this.toolbar = toolbar;
        this.screenshot2 = screenshot2;
        this.screenshot3 = screenshot3;
        this.align2 = align2;
        this.privacyPolicy = privacyPolicy;
    }

    /**
     * findViewById returns null for an id absent under root, and nothing here checks. A missing
     * view therefore appears only as a null field when it is used. A null root throws at the first
     * lookup.
     */
    public static FragmentHowOcrWorksBinding bind(View root) {
        return new FragmentHowOcrWorksBinding(root, root.findViewById(R.id.toolbar), root.findViewById(R.id.screenshot2),
                root.findViewById(R.id.screenshot3), root.findViewById(R.id.align2), root.findViewById(R.id.privacy_policy));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
