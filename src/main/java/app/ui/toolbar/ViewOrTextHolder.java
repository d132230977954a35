/*
 * Wraps a single root view whose type depends on kind.
 */
package app.ui.toolbar;

import android.view.View;
import android.widget.TextView;

import com.quaranix.postit.common.ui.ListItem;

import androidx.viewbinding.ViewBinding;

public final class ViewOrTextHolder implements ViewBinding {
  // 0: the root is a ListItem, otherwise a TextView
  public final int kind;

  public final View rootView;

  public ViewOrTextHolder(View rootView, int kind) {
    super();
    this.kind = kind;
    this.rootView = rootView;
  }

  @Override
  public final View getRoot() {
    // For example, kind 0 casts to ListItem, while 1 or -1 casts to TextView; a mismatched view
    // throws ClassCastException.
    switch (this.kind) {
      case 0:
        return (ListItem) this.rootView;
      default:
        return (TextView) this.rootView;
    }
  }
}
