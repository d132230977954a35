package app.notes.shape;

import androidx.activity.OnBackPressedCallback;

import com.quaranix.postit.common.ui.manualassist.ManualAssistFragment;

/**
 * Starts disabled, so back presses reach this callback only after something enables it.
 */
public final class ManualAssistBackCallback extends OnBackPressedCallback {
    // Selects which fragment action a back press runs.
    public final int action;
    public final ManualAssistFragment fragment;

    public ManualAssistBackCallback(ManualAssistFragment manualAssistFragment, int action) {
        super(false);
        this.action = action;
        this.fragment = manualAssistFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        // Action 0 hands the press to the presenter (it stops a running detection); any other value leaves edit mode.
        switch (action) {
            case 0:
                {
                    this.fragment.getEditPresenter().isReady();
                    return;
                }
            default:
                this.fragment.exitEditMode();
                return;
        }
    }
}
