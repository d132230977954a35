/*
 * Marker interface that adds nothing to ModelContract.
 */
package app.library;

import contract.ModelContract;

public interface BoardItem extends ModelContract {
}
