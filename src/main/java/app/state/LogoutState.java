/*
 * Exposes one shared LogoutState, INSTANCE, built by passing LogoutStateLambda.INSTANCE to
 * SqlUtil's constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class LogoutState extends SqlUtil {
  public static final LogoutState INSTANCE = new LogoutState(LogoutStateLambda.INSTANCE);

  public LogoutState(Function1 block) {
    super(block);
  }
}
