/*
 * Exposes one shared VerifyState, INSTANCE, built by passing VerifyStateLambda.INSTANCE to
 * SqlUtil's constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class VerifyState extends SqlUtil {
  public static final VerifyState INSTANCE = new VerifyState(VerifyStateLambda.INSTANCE);

  public VerifyState(Function1 block) {
    super(block);
  }
}
