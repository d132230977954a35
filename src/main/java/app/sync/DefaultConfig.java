/*
 * A CaptureState subtype with no fields or behaviour of its own.
 */
package app.sync;

public final class DefaultConfig extends CaptureState {
}
