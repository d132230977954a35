/*
 * Declares an interface with no members; implementing it adds no methods.
 */
package com.quaranix.postit.feature.miro.api;

public interface MiroApiMarker {
}
