/*
 * Exposes one shared SettingsState, INSTANCE, built by passing SettingsStateLambda.INSTANCE to
 * SqlUtil's constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class SettingsState extends SqlUtil {
  public static final SettingsState INSTANCE = new SettingsState(SettingsStateLambda.INSTANCE);

  public SettingsState(Function1 block) {
    super(block);
  }
}
