package app.capture4;

import android.transition.Explode;
import android.transition.Transition;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.m1_2;

/**
 * Explode transition whose epicenter stays fixed to the one set for the given activity.
 */
public final class FixedEpicenterExplode extends Explode {
  public FixedEpicenterExplode(FragmentActivity arg3) {
    super();
    super.setEpicenterCallback(new m1_2(2, arg3));
  }

  // Keeps the callback set in the constructor
  @Override
  public final void setEpicenterCallback(Transition.EpicenterCallback arg1) {
  }
}
