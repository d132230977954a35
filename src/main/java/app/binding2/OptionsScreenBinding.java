/*
 * Keeps a CoordinatorLayout root, two Buttons, a RadioGroup, five RadioButtons and a
 * MaterialToolbar in final fields set once by the constructor; getRoot returns the root to
 * ViewBinding callers. The fields are plain view references, so reading which option is checked
 * goes through the views themselves.
 */
package app.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;

public final class OptionsScreenBinding implements ViewBinding {
  public final CoordinatorLayout root;

  public final Button continueButton;

  public final RadioButton noLongerUseOption;

  public final RadioButton optionTwo;

  public final RadioButton privacyConcernsOption;

  public final RadioGroup optionGroup;

  public final RadioButton switchingPlatformOption;

  public final RadioButton multipleAccountsOption;

  public final Button cancelButton;

  public final MaterialToolbar toolbar;

  /**
   * Five RadioButton parameters and two Button parameters share types, so only the argument order
   * decides which view lands in which field; continueButton is second and cancelButton ninth.
   */
  public OptionsScreenBinding(CoordinatorLayout root, Button continueButton,
      RadioButton noLongerUseOption, RadioButton optionTwo, RadioButton privacyConcernsOption,
      RadioGroup optionGroup, RadioButton switchingPlatformOption, RadioButton multipleAccountsOption, Button cancelButton,
      MaterialToolbar toolbar) {
    this.root = root;
    this.continueButton = continueButton;
    this.noLongerUseOption = noLongerUseOption;
    this.optionTwo = optionTwo;
    this.privacyConcernsOption = privacyConcernsOption;
    this.optionGroup = optionGroup;
    this.switchingPlatformOption = switchingPlatformOption;
    this.multipleAccountsOption = multipleAccountsOption;
    this.cancelButton = cancelButton;
    this.toolbar = toolbar;
  }

  @Override
  public final View getRoot() {
    return root;
  }
}
