/*
 * Exposes one shared DetailState, INSTANCE, built by passing DetailStateLambda.INSTANCE to
 * SqlUtil's constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class DetailState extends SqlUtil {
  public static final DetailState INSTANCE = new DetailState(DetailStateLambda.INSTANCE);

  public DetailState(Function1 block) {
    super(block);
  }
}
