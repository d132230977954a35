/*
 * Builds a context menu whose header is a title fetched when the menu opens. Its single Copy item
 * hands that title, the anchor view and the copy callback to CopyToClipboardListener.
 */
package app.ui2;

import android.view.ContextMenu;
import android.view.View;

import com.quaranix.postit.R;

public final class CopyContextMenuListener implements View.OnCreateContextMenuListener {
    public final kotlin.jvm.functions.Function0 titleProvider;
    public final View anchorView;
    public final kotlin.jvm.functions.Function0 copyCallback;

    public CopyContextMenuListener(kotlin.jvm.functions.Function0 titleProvider, kotlin.jvm.functions.Function0 copyCallback, View view) {
        this.titleProvider = titleProvider;
        this.anchorView = view;
        this.copyCallback = copyCallback;
    }

    @Override // android.view.View.OnCreateContextMenuListener
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // The title is fetched once per menu and reused for both the header and the copy item, so
        // the copied text matches what the header shows.
        CharSequence title = (CharSequence) this.titleProvider.invoke();
        contextMenu.setHeaderTitle(title);
        contextMenu.add(0, 0, 0, R.string.common_copy_action).setOnMenuItemClickListener(new CopyToClipboardListener(this.anchorView, this.copyCallback, title));
    }
}
