/*
 * Marker interface that adds nothing to ViewContract.
 */
package app.library;

import contract.ViewContract;

public interface BoardFactory extends ViewContract {
}
