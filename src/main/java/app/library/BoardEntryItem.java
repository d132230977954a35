/*
 * Marker interface that adds nothing to EntryContract.
 */
package app.library;

import contract.EntryContract;

public interface BoardEntryItem extends EntryContract {
}
