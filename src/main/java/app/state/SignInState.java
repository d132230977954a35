/*
 * Exposes one shared SignInState, INSTANCE, built by passing SignInStateLambda.INSTANCE to
 * SqlUtil's constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class SignInState extends SqlUtil {
  public static final SignInState INSTANCE = new SignInState(SignInStateLambda.INSTANCE);

  public SignInState(Function1 block) {
    super(block);
  }
}
