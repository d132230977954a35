package app.library;

import androidx.recyclerview.widget.RecyclerView;

import app.geo.ItemId;
import kotlin.jvm.functions.Function1;

/**
 * Holds an adapter and the binder used with it.
 */
public final class BoardListener implements com.melsanor.apputils.recyclerview.ItemLongClickListener {
    public final LibraryBoardAdapter adapter;
    public final Function1<ItemId, Boolean> binder;

    public BoardListener(LibraryBoardAdapter adapter, Function1<ItemId, Boolean> binder) {
        this.adapter = adapter;
        this.binder = binder;
    }

    /** A long press on a board row hands the board to the binder (the first adapter row is a header). */
    @Override
    public final boolean onItemLongClick(RecyclerView.ViewHolder viewHolder) {
        Object item = this.adapter.getItem(viewHolder.getBindingAdapterPosition() - 1);
        return item instanceof LibraryBoard && this.binder.invoke(((LibraryBoard) item).getUuid());
    }
}
