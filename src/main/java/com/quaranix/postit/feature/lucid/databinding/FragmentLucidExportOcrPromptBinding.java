/*
 * Binds an already-inflated OCR prompt layout. The bind method takes the root view, finds the
 * toolbar and the two buttons below it, and wraps them together with the root. There is no inflate
 * method, so the caller inflates the layout first. The root must be a LinearLayout, or the cast in
 * bind throws.
 */
package com.quaranix.postit.feature.lucid.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.R;

/** Binding for the Lucid export's OCR prompt (fragment_lucid_export_ocr_prompt). */
public final class FragmentLucidExportOcrPromptBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar appTitleLabel;
    public final Button exportButton;
    public final Button noOcrButton;

    private FragmentLucidExportOcrPromptBinding(LinearLayout rootView, MaterialToolbar appTitleLabel, Button exportButton, Button noOcrButton) {
        this.rootView = rootView;
        this.appTitleLabel = appTitleLabel;
        this.exportButton = exportButton;
        this.noOcrButton = noOcrButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups search below rootView, so a root that itself carries one of these ids does not
     * count.
     */
    public static FragmentLucidExportOcrPromptBinding bind(View rootView) {
        MaterialToolbar appTitleLabel = ViewBindings.findChildViewById(rootView, R.id.app_title_label);
        Button exportButton = ViewBindings.findChildViewById(rootView, R.id.export_button);
        Button noOcrButton = ViewBindings.findChildViewById(rootView, R.id.no_ocr_button);
        // This is one combined check: if any of the three views is missing, the same message is
        // raised, without naming the view.
        if (appTitleLabel == null || exportButton == null || noOcrButton == null) {
            throw new NullPointerException("Missing required view in fragment_lucid_export_ocr_prompt");
        }
        return new FragmentLucidExportOcrPromptBinding((LinearLayout) rootView, appTitleLabel, exportButton, noOcrButton);
    }
}
