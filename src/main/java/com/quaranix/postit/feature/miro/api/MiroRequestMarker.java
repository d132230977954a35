package com.quaranix.postit.feature.miro.api;

/**
 * Marker with no members; implementing it only tags a type, and adds no behaviour.
 */
public interface MiroRequestMarker {
}
