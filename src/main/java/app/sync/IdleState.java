/*
 * Stateless CaptureState with no fields, exposed through one shared INSTANCE.
 */
package app.sync;

public final class IdleState extends CaptureState {
    public static final IdleState INSTANCE = new IdleState();
}
