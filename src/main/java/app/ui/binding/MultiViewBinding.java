package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaranix.postit.common.ui.ListItem;

import androidx.viewbinding.ViewBinding;

/**
 * One binding class shared by five layouts, each with a different root type.
 */
public final class MultiViewBinding implements ViewBinding {
  // Selects the concrete type of the root view
  public final int switchingField;

  public final ViewGroup view;

  public final View primaryView;

  public final View secondaryView;

  public final View tertiaryView;

  public MultiViewBinding(ViewGroup arg1, View arg2, View arg3, View arg4, int arg5) {
    super();
    this.switchingField = arg5;
    this.view = arg1;
    this.primaryView = arg2;
    this.secondaryView = arg3;
    this.tertiaryView = arg4;
  }

  @Override
  public final View getRoot() {
    // Values 0 to 3 pick a root type and any other value means BrushSizeSlider; a wrong value
    // throws ClassCastException.
    switch (this.switchingField) {
    case 0:
      return (LinearLayout) this.view;
    case 1:
      return (ConstraintLayout) this.view;
    case 2:
      return (ViewGroup) this.view; // GroupTitleView (notedetails, still out of the build)
    case 3:
      return (ListItem) this.view;
    default:
      return (LinearLayout) this.view; // BrushSizeSlider (noteeditor, still out of the build)
    }
  }
}
