/*
 * Exposes one shared ProfileState, INSTANCE, built by passing ProfileStateLambda.INSTANCE to
 * SqlUtil's constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class ProfileState extends SqlUtil {
  public static final ProfileState INSTANCE = new ProfileState(ProfileStateLambda.INSTANCE);

  public ProfileState(Function1 block) {
    super(block);
  }
}
