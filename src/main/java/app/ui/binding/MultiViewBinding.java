/*
 * Holds a root view plus up to three child views and reports the root as one of five layout types,
 * chosen by switchingField. inflate builds the favourites widget config layout with kind 0, so its
 * root is read back as a LinearLayout. The constructor stores its arguments without checks, so the
 * kind and the real root type must match.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaranix.postit.common.ui.ListItem;
import com.quaranix.postit.feature.notedetails.GroupTitleView;
import com.quaranix.postit.feature.noteeditor.BrushSizeSlider;

import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

public final class MultiViewBinding implements ViewBinding {
  // Selects the concrete type of the root view
  public final int switchingField;

  public final ViewGroup view;

  public final View primaryView;

  public final View secondaryView;

  public final View tertiaryView;

  public MultiViewBinding(ViewGroup view, View primaryView, View secondaryView, View tertiaryView, int switchingField) {
    super();
    this.switchingField = switchingField;
    this.view = view;
    this.primaryView = primaryView;
    this.secondaryView = secondaryView;
    this.tertiaryView = tertiaryView;
  }

  /** The favourites widget's config dialog: save (primary), cancel (secondary) and the transparent switch (tertiary). */
  public static MultiViewBinding inflate(LayoutInflater inflater) {
    // Inflating with a null parent and no attach yields a detached root, and any layout params
    // declared on that root are not applied.
    LinearLayout root = (LinearLayout) inflater.inflate(R.layout.activity_favorites_widget_config, null, false);
    // findViewById returns null when an id is absent from the layout, and the field then holds
    // null.
    return new MultiViewBinding(root, root.findViewById(R.id.save_button), root.findViewById(R.id.cancel_button),
        root.findViewById(R.id.transparent_button), 0);
  }

  @Override
  public final View getRoot() {
    // For example, kind 0 returns the LinearLayout and kind 3 a ListItem; any other value, such as
    // 4 or -1, falls through to BrushSizeSlider. If the stored view is of a different type, the
    // cast throws ClassCastException.
    switch (this.switchingField) {
    case 0:
      return (LinearLayout) this.view;
    case 1:
      return (ConstraintLayout) this.view;
    case 2:
      return (GroupTitleView) this.view;
    case 3:
      return (ListItem) this.view;
    default:
      return (BrushSizeSlider) this.view;
    }
  }
}
