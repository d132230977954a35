package app.library;

import androidx.recyclerview.widget.k1_2;

import app.board.layout.ValueMapper;
import app.geo.ItemId;
import app.note.DeletionState;
import app.note.SyncState;

/**
 * Binds board rows to the item action once the board is fully imported.
 */
public final class BoardBinder implements com.melsanor.apputils.recyclerview.m_2 {
    public final LibraryItemAction callback;
    public final LibraryBoardAdapter adapter;

    public BoardBinder(LibraryBoardAdapter adapter, LibraryItemAction callback, ValueMapper valueMapper) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public final void a(k1_2 viewHolder) {
        k1_2 holder = (BoardViewHolder)viewHolder;
        // The first adapter row is a header.
        int position = holder.getBindingAdapterPosition() - 1;
        LibraryBoard boardState = (LibraryBoard)this.adapter.getItem(position);
        // Boards still importing, with progress below 1.0, get no action.
        if (boardState instanceof LibraryBoard && boardState.importProgress >= 1.0F) {
            ItemId itemId = boardState.uuid;
            String name = boardState.name;
            SyncState syncState = boardState.syncState;
            DeletionState syncError = boardState.syncError;
            Boolean isDeleted = boardState.isDeleted;
            GrowingImageViewHolder growingHolder = holder instanceof GrowingImageViewHolder? (GrowingImageViewHolder)holder: null;
            // Only holders of the growing image type receive the action.
            if (growingHolder != null) {
                this.callback.invoke(itemId, name, syncState, syncError, isDeleted, growingHolder);
            }
        }

    }
}
