/*
 * Marker interface that adds no members to ScopeElement.
 */
package app.capture4;

import app.scope.ScopeElement;

public interface CaptureStateListener extends ScopeElement {
}
