/*
 * Collects pairs of an account identity and a cloud-sync flag and updates the library screen. The
 * identity layout is shown only when an identity exists and sync is on. Sync icons follow whether
 * an identity exists, and every adapter row is rebound with the rebind payload.
 */
package app.library;

import android.view.View;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

import com.quaranix.postit.feature.library.LibraryFragment;
import com.quaranix.postit.persistence.accounts.Accounts;

public final class IdentityEmitter implements FlowCollector<Object> {
    public final LibraryPresenter fragment;

    public IdentityEmitter(LibraryPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Pair result = (Pair)value;
        Accounts.Identity identity = (Accounts.Identity)result.getFirst();
        boolean cloudSyncEnabled = (Boolean)result.getSecond();
        LibraryFragment fragment = (LibraryFragment)this.fragment.view();
        boolean visible = identity != null && cloudSyncEnabled;
        View identityLayout = fragment.getBinding().identityLayout;
        int visibility = visible ? View.VISIBLE : View.GONE;
        identityLayout.setVisibility(visibility);
        LibraryBoardAdapter boardAdapter = fragment.getGridAdapter();
        boolean hasIdentity = identity != null;
        boardAdapter.setShowSyncIcons(hasIdentity);
        // Notifying from 0 through getItemCount covers every row, header included, and the payload
        // lets bound holders take a partial rebind.
        int start = 0;
        int count = boardAdapter.getItemCount();
        boardAdapter.notifyItemRangeChanged(start, count, com.melsanor.apputils.recyclerview.BaseRecyclerAdapter.PAYLOAD_REBIND);
        return Unit.INSTANCE;
    }
}
