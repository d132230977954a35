package app.capture4;

import android.graphics.Rect;
import android.transition.Explode;
import android.transition.Transition;

import androidx.fragment.app.FragmentActivity;
import app.navigation.Capture;

/**
 * Explode transition whose epicenter stays fixed to the one set for the given activity: where the
 * capture it shows was on screen before (its Capture arguments' visible rect).
 */
public final class FixedEpicenterExplode extends Explode {
  public FixedEpicenterExplode(FragmentActivity activity) {
    super();
    super.setEpicenterCallback(new Transition.EpicenterCallback() {
      @Override
      public Rect onGetEpicenter(Transition transition) {
        Object arguments = activity.getIntent().getParcelableExtra("arguments");
        return arguments instanceof Capture ? ((Capture) arguments).getGlobalVisibleRect() : null;
      }
    });
  }

  // Keeps the callback set in the constructor
  @Override
  public final void setEpicenterCallback(Transition.EpicenterCallback callback) {
  }
}
