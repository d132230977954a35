/*
 * Stateless ActiveState whose single shared instance is INSTANCE.
 */
package app.capture4;

public final class IdleState extends ActiveState {
  public static final IdleState INSTANCE;

  static {
    INSTANCE = new IdleState();
  }
}
