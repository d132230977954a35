/*
 * Stateless ActiveState whose single shared instance is INSTANCE.
 */
package app.capture4;

public final class LoadingState extends ActiveState {
  public static final LoadingState INSTANCE;

  static {
    INSTANCE = new LoadingState();
  }
}
