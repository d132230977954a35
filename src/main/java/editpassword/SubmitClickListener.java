/*
 * Click listener for the edit-password screen. Kind 0 launches the password submission in the view
 * model's scope, and any other kind opens the FAQ launcher with a null input.
 */
package editpassword;

import android.view.View;

import androidx.lifecycle.ViewModelKt;


import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordFragment;


import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class SubmitClickListener implements View.OnClickListener {

    public final int kind;
    public final EditPasswordFragment fragment;

    public SubmitClickListener(EditPasswordFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    // The view model is read once, before launch, so the coroutine uses that same
                    // instance.
                    EditPasswordViewModel viewModel = fragment.getViewModel();
                    // Submits in the view model's scope, off the main thread; onClick returns right
                    // after.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                            (scope, continuation) -> SubmitPasswordJobKt.submitPassword(viewModel, continuation));
                    return;
                }
            // Every kind other than 0, not just 1, opens the FAQ.
            default:
                fragment.getFaqLauncher().launch(null);
                return;
        }
    }
}
