/*
 * Abstract ProgressEvent subtype extended by IdleState and LoadingState, not by ErrorState.
 */
package app.capture4;

public abstract class ActiveState extends ProgressEvent {
}
