/*
 * Keeps a ScrollView root, a ProgressButton and a cancel Button in final fields set by the
 * constructor; getRoot returns that ScrollView, so ViewBinding callers attach the scrolling
 * container.
 */
package app.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.quaranix.postit.common.ui.progressbutton.ProgressButton;

import androidx.viewbinding.ViewBinding;

public final class ProgressScreenBinding implements ViewBinding {
  public final ScrollView root;

  public final ProgressButton progressButton;

  public final Button cancelButton;

  public ProgressScreenBinding(ScrollView root, ProgressButton progressButton,
      Button cancelButton) {
    this.root = root;
    this.progressButton = progressButton;
    this.cancelButton = cancelButton;
  }

  @Override
  public final View getRoot() {
    return root;
  }
}
