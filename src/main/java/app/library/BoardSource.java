/*
 * Abstract base whose only contract is to report the board's ItemId.
 */
package app.library;

import app.geo.ItemId;

public abstract class BoardSource {
    public abstract ItemId getBoard();
}
