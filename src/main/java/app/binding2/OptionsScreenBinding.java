package app.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import f5.ViewBinding;

/**
 * Holds the views of an options screen with five radio buttons, their group, confirm and cancel
 * buttons, and a toolbar.
 */
public final class OptionsScreenBinding implements ViewBinding {
  public final CoordinatorLayout root;

  public final Button confirmButton;

  public final RadioButton optionOne;

  public final RadioButton optionTwo;

  public final RadioButton optionThree;

  public final RadioGroup optionGroup;

  public final RadioButton optionFour;

  public final RadioButton optionFive;

  public final Button cancelButton;

  public final MaterialToolbar toolbar;

  /**
   * Seven of the arguments share the Button or RadioButton types, so a wrong order would compile
   * silently; keep it aligned with the layout.
   */
  public OptionsScreenBinding(CoordinatorLayout root, Button confirmButton,
      RadioButton optionOne, RadioButton optionTwo, RadioButton optionThree,
      RadioGroup optionGroup, RadioButton optionFour, RadioButton optionFive, Button cancelButton,
      MaterialToolbar toolbar) {
    this.root = root;
    this.confirmButton = confirmButton;
    this.optionOne = optionOne;
    this.optionTwo = optionTwo;
    this.optionThree = optionThree;
    this.optionGroup = optionGroup;
    this.optionFour = optionFour;
    this.optionFive = optionFive;
    this.cancelButton = cancelButton;
    this.toolbar = toolbar;
  }

  @Override
  public final View getRoot() {
    return root;
  }
}
