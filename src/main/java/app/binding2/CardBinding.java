/*
 * Keeps a LinearLayout root and three TextViews in final fields, each set once by the constructor;
 * getRoot hands back that root.
 */
package app.binding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class CardBinding implements ViewBinding {
  public final LinearLayout root;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView detailText;

  /**
   * The three TextView arguments share one type, so a swapped order still compiles but binds the
   * wrong views.
   */
  public CardBinding(LinearLayout root, TextView titleText, TextView subtitleText,
      TextView detailText) {
    this.root = root;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
  }

  @Override
  public final View getRoot() {
    return root;
  }
}
