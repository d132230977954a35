/*
 * Stateless ProgressEvent whose single shared instance is INSTANCE.
 */
package app.capture4;

public final class ErrorState extends ProgressEvent {
  public static final ErrorState INSTANCE;

  static {
    INSTANCE = new ErrorState();
  }
}
