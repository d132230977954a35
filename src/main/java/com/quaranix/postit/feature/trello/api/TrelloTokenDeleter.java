package com.quaranix.postit.feature.trello.api;

/**
 * Schedules the revocation of a Trello token that is no longer used (TrelloApi's token cleaner).
 */
public interface TrelloTokenDeleter {
    void scheduleTokenDeletion(String token);
}
