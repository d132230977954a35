/*
 * Empty abstract base that IdleState and DefaultConfig extend.
 */
package app.sync;

public abstract class CaptureState {
}
