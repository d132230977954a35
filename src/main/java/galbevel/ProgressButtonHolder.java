/*
 * Row holder for a link button: it binds a ProgressButton to a LinkButton item, setting the action
 * text for that item's service and the loading state while linking.
 */
package galbevel;

import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.progressbutton.ProgressButton;

import kotlin.NoWhenBranchMatchedException;

import ui.LayoutBinding;

public final class ProgressButtonHolder extends BaseViewHolder {

    public final ProgressButton button;

    public GalbeVelViewModel.Service state;

    /**
     * The binding's root and extra are both cast to ProgressButton; either being another type
     * throws ClassCastException.
     */
    public ProgressButtonHolder(LayoutBinding binding) {
        super((ProgressButton) binding.root);
        this.button = (ProgressButton) binding.extra;
    }

    public final void updateState(LinkButton item, boolean animate) {
        this.state = item.getService();

        final int actionResId;
        // Ordinal 0 is Trello, 1 Miro, 2 Lucid; any other ordinal throws
        // NoWhenBranchMatchedException.
        switch (item.getService().ordinal()) {
            case 0:
                actionResId = R.string.galbeVel_linkTrelloAccount_action;
                break;
            case 1:
                actionResId = R.string.galbeVel_linkMiroTeam_action;
                break;
            case 2:
                actionResId = R.string.galbeVel_linkLucidAccount_action;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        button.setText(actionResId);
        button.setLoading(item.isLinking());

        // Without animation, drawables jump straight to their current state instead of animating
        // the change.
        if (!animate) {
            button.jumpDrawablesToCurrentState();
        }
    }
}
