package editpassword;

import android.view.View;

import androidx.lifecycle.v0_2;

import app.notes.util.FragmentUtils;

import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordFragment;

import app.util2.x_2;

import up.a0_2;
import up.j0_2;
import up.y_2;

/**
 * Kind 0 submits the password change; any other kind opens the FAQ launcher.
 */
public final class SubmitClickListener implements View.OnClickListener {

    public final int kind;
    public final EditPasswordFragment fragment;

    public SubmitClickListener(EditPasswordFragment editpasswordfragment, int kind) {
        this.kind = kind;
        fragment = editpasswordfragment;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        EditPasswordFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                {
                    x_2[] delegatedProperties = EditPasswordFragment.delegatedProperties;
                    EditPasswordViewModel viewModel = fragment.getViewModel();
                    y_2 scope = v0_2.k(viewModel);
                    bq.e_2 dispatcher = j0_2.a;
                    // Hands SubmitPasswordJob to a0_2.B with a scope taken from the view model;
                    // onClick returns right after.
                    a0_2.B(scope, bq.d_2.q, null, new SubmitPasswordJob(viewModel, null), 2);
                    return;
                }
            default:
                FragmentUtils.launch(fragment.faqLauncher);
                return;
        }
    }
}
