/*
 * Holds typed references to the views of an onboarding screen, built from an inflated root by
 * bind. The same OcrOnboardingLayout fills both the root and titleView fields, and getRoot returns
 * it to meet the ViewBinding contract.
 */
package app.ui4;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaranix.postit.common.ui.OcrOnboardingLayout;

import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

public final class OcrOnboardingBinding implements ViewBinding {
    public final Button primaryButton;
    public final OcrOnboardingLayout root;
    public final Button secondaryButton;
    public final OcrOnboardingLayout titleView;
    public final TextView contentLayout;

    public OcrOnboardingBinding(OcrOnboardingLayout ocrOnboardingLayout, Button button, Button button2, TextView textView, OcrOnboardingLayout ocrOnboardingLayout2) {
        this.root = ocrOnboardingLayout;
        this.primaryButton = button;
        this.secondaryButton = button2;
        this.contentLayout = textView;
        this.titleView = ocrOnboardingLayout2;
    }

    /** Binds the views of res/layout/fragment_ocr_onboarding; the root layout is also its title view. */
    public static OcrOnboardingBinding bind(View rootView) {
        // Throws ClassCastException if rootView is not an OcrOnboardingLayout, or if a found view
        // is not the expected widget type. An id with no match leaves its field null, because
        // findViewById returns null when nothing matches.
        OcrOnboardingLayout root = (OcrOnboardingLayout) rootView;
        return new OcrOnboardingBinding(root, rootView.findViewById(R.id.enable), rootView.findViewById(R.id.skip),
                rootView.findViewById(R.id.onboarding_text), root);
    }

    @Override
    public View getRoot() {
        return this.root;
    }
}
