package app.library;

import android.view.View;

import com.quaranix.postit.feature.library.LibraryFragment;
import com.quaranix.postit.persistence.accounts.Accounts;

/**
 * Shows identity UI on the library screen from each emitted identity and sync pair.
 */
public final class IdentityEmitter implements xp.j_2 {
    public final LibraryPresenter fragment;

    public IdentityEmitter(LibraryPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object emit(Object value, qm.d_2 continuation) {
        mm.f_2 result = (mm.f_2)value;
        Accounts.Identity identity = (Accounts.Identity)result.o;
        // Unboxing throws if the sync setting is null.
        boolean cloudSyncEnabled = (Boolean)result.p;
        LibraryFragment fragment = (LibraryFragment)this.fragment.getView();
        // The identity row shows only with an identity and sync on; sync icons need only an
        // identity.
        boolean visible = identity != null && cloudSyncEnabled;
        View identityLayout = fragment.getBinding().identityLayout;
        int visibility = visible ? 0 : 8;
        identityLayout.setVisibility(visibility);
        LibraryBoardAdapter boardAdapter = fragment.getBoardAdapter();
        boolean hasIdentity = identity != null;
        boardAdapter.showSyncIcons = hasIdentity;
        int start = 0;
        int count = boardAdapter.getItemCount();
        // Every row is rebound so icons follow the new flag.
        boardAdapter.notifyItemRangeChanged(start, count, com.melsanor.apputils.recyclerview.d_2.PAYLOAD_REBIND);
        return mm.n_2.a;
    }
}
