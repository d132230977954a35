package com.melsanor.apputils.recyclerview

/**
 * An item that DiffUtil callbacks can compare: the same item (identity, e.g. id) and the same
 * contents (nothing to rebind).
 */
public interface DiffableItem<T> {

	public fun isSameItem(other: T): Boolean

	public fun hasSameContents(other: T): Boolean

}
