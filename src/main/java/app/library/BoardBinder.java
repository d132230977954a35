/*
 * Turns a click on a board row into a callback with the board's id, name, sync state, sync error,
 * deleted flag and view holder. This happens only for a board with full import progress that is
 * shown in a GrowingImageViewHolder.
 */
package app.library;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function6;

import app.geo.ItemId;
import app.note.DeletionState;
import app.note.SyncState;

public final class BoardBinder implements com.melsanor.apputils.recyclerview.ItemClickListener {
    public final Function6<ItemId, String, SyncState, DeletionState, Boolean, BoardViewHolder, Unit> callback;
    public final LibraryBoardAdapter adapter;

    public BoardBinder(LibraryBoardAdapter adapter, Function6<ItemId, String, SyncState, DeletionState, Boolean, BoardViewHolder, Unit> callback, Function1<Object, Object> valueMapper) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public final void onItemClick(RecyclerView.ViewHolder viewHolder) {
        BoardViewHolder holder = (BoardViewHolder)viewHolder;
        // The first adapter row is a header.
        int position = holder.getBindingAdapterPosition() - 1;
        LibraryBoard boardState = (LibraryBoard)this.adapter.getItem(position);
        // A click on a board whose import progress is below 1.0 is ignored; a value of 1.0 or more
        // lets the callback through.
        if (boardState instanceof LibraryBoard && boardState.getImportProgress() >= 1.0F) {
            ItemId itemId = boardState.getUuid();
            String name = boardState.getName();
            SyncState syncState = boardState.getSyncState();
            DeletionState syncError = boardState.getSyncError();
            Boolean isDeleted = boardState.isDeleted();
            // Any other holder type yields null, so the callback is skipped even for a board that
            // passed the progress check.
            GrowingImageViewHolder growingHolder = holder instanceof GrowingImageViewHolder? (GrowingImageViewHolder)holder: null;
            if (growingHolder != null) {
                this.callback.invoke(itemId, name, syncState, syncError, isDeleted, growingHolder);
            }
        }

    }
}
