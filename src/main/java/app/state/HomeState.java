/*
 * Exposes one shared HomeState, INSTANCE, built by passing HomeStateLambda.INSTANCE to SqlUtil's
 * constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class HomeState extends SqlUtil {
  public static final HomeState INSTANCE = new HomeState(HomeStateLambda.INSTANCE);

  public HomeState(Function1 block) {
    super(block);
  }
}
