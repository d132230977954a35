/*
 * Zero-argument action over a MiroSelectTeamFragment, chosen by kind: kind 0 returns the
 * fragment's required parent fragment, and any other kind runs launchAction through launchSafely
 * and returns Unit.
 */
package app.miro.export;

import an.Action0;

import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment;

import mm.Unit;

public final class SelectTeamAction implements Action0 {
    public final int kind;
    public final MiroSelectTeamFragment fragment;

    public SelectTeamAction(MiroSelectTeamFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        MiroSelectTeamFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                return fragment.requireParentFragment();
            default:
                fragment.launchSafely(fragment.launchAction, null);
                return Unit.INSTANCE;
        }
    }
}
