/*
 * Reports whether the implementer is started; StartedScopeProvider reads it from its fragment.
 */
package app.ui2;

public interface StartedStateProvider {
    boolean isStarted();
}
