package com.quaranix.postit.feature.miro.api;

/**
 * Schedules the revocation of a Miro access token that is no longer used.
 */
public interface MiroRequestMarker {
    void scheduleTokenDeletion(String token);
}
