package com.quaranix.postit.feature.trello.api;

/**
 * Has no members and is used only as a type marker.
 */
public interface TrelloApiMarker {
}
