/*
 * Exposes one shared ResetState, INSTANCE, built by passing ResetStateLambda.INSTANCE to SqlUtil's
 * constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class ResetState extends SqlUtil {
  public static final ResetState INSTANCE = new ResetState(ResetStateLambda.INSTANCE);

  public ResetState(Function1 block) {
    super(block);
  }
}
