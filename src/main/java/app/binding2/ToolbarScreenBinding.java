/*
 * Keeps a CoordinatorLayout root, one Button and a MaterialToolbar in final fields assigned once
 * by the constructor; getRoot returns that root unchanged to ViewBinding callers.
 */
package app.binding2;

import android.view.View;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;

public final class ToolbarScreenBinding implements ViewBinding {
  public final CoordinatorLayout root;

  public final Button actionButton;

  public final MaterialToolbar toolbar;

  public ToolbarScreenBinding(CoordinatorLayout root, Button actionButton,
      MaterialToolbar toolbar) {
    this.root = root;
    this.actionButton = actionButton;
    this.toolbar = toolbar;
  }

  @Override
  public final View getRoot() {
    return root;
  }
}
