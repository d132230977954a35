/*
 * Exposes one shared SignUpState, INSTANCE, built by passing SignUpStateLambda.INSTANCE to
 * SqlUtil's constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class SignUpState extends SqlUtil {
  public static final SignUpState INSTANCE = new SignUpState(SignUpStateLambda.INSTANCE);

  public SignUpState(Function1 block) {
    super(block);
  }
}
