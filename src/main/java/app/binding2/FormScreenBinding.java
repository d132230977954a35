/*
 * Keeps a CoordinatorLayout root, a title TextView, two Buttons, a TextInputEditText and a
 * MaterialToolbar in final fields assigned once by the constructor; getRoot returns that root to
 * ViewBinding callers.
 */
package app.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

import androidx.viewbinding.ViewBinding;

public final class FormScreenBinding implements ViewBinding {
  public final CoordinatorLayout root;

  public final TextView titleText;

  public final Button submitButton;

  public final TextInputEditText inputField;

  public final Button clearButton;

  public final MaterialToolbar toolbar;

  /**
   * submitButton and clearButton are both Buttons, in third and fifth place, so swapping them
   * still compiles but wires each field to the other view.
   */
  public FormScreenBinding(CoordinatorLayout root, TextView titleText, Button submitButton,
      TextInputEditText inputField, Button clearButton, MaterialToolbar toolbar) {
    this.root = root;
    this.titleText = titleText;
    this.submitButton = submitButton;
    this.inputField = inputField;
    this.clearButton = clearButton;
    this.toolbar = toolbar;
  }

  @Override
  public final View getRoot() {
    return root;
  }
}
