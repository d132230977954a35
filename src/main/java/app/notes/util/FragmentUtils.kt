/*
 * Static helpers callable from Kotlin and Java: back-stack popping that recurses through child
 * fragment managers, index range checks, set merging, and collecting SQLDelight query rows into a
 * set. It also has a raw SQL shortcut, the last value of an integer progression, and small
 * fragment and activity-result conveniences. The helpers share no state; collectToSet goes through
 * collectInto.
 */
package app.notes.util

import al.RowCollector
import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.db.SqlDriver
import java.util.AbstractCollection
import java.util.Collections
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

abstract class FragmentUtils {

    companion object {

        const val NONE = 0

        /** Pops the deepest back stack that can be popped, starting with the child fragments. */
        @JvmStatic
        fun hasNonRemovedFragments(fragmentManager: FragmentManager): Boolean {
            for (fragment in fragmentManager.fragments) {
                // Depth first: a child manager that pops returns true before this manager's own
                // stack is touched, and fragments being removed are skipped.
                if (!fragment.isRemoving && hasNonRemovedFragments(fragment.childFragmentManager)) {
                    return true
                }
            }

            // Reached only when no child popped; popBackStackImmediate gives false on an empty
            // back stack.
            return fragmentManager.popBackStackImmediate()
        }

        @JvmStatic
        fun checkRange(fromIndex: Int, toIndex: Int, size: Int) {
            // toIndex is exclusive, so (0, 5, 5) passes while (0, 6, 5) throws; bounds are checked
            // before order.
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        /** Adds [collection] to this one, reusing this collection when it is already a [LinkedHashSet]. */
        @JvmStatic
        fun <T> Collection<T>?.union(collection: Collection<T>): Collection<T>? {
            return when {
                // An empty argument returns the receiver unchanged, even when it is null.
                collection.isEmpty() -> this
                this == null -> collection
                // The receiver is mutated in place, so a caller's own LinkedHashSet grows.
                this is LinkedHashSet<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    (this as LinkedHashSet<T>).addAll(collection)
                    this
                }
                else -> {
                    // The copy keeps the receiver's order, appends new elements and drops
                    // duplicates.
                    val result = LinkedHashSet(this)
                    result.addAll(collection)
                    result
                }
            }
        }

        @JvmStatic
        fun ExecutableQuery<*>.collectToSet(): Set<Any?> {
            @Suppress("UNCHECKED_CAST")
            return Collections.unmodifiableSet(collectInto(LinkedHashSet<Any?>(), this) as Set<Any?>)
        }

        @JvmStatic
        fun collectInto(collection: AbstractCollection<Any?>, query: ExecutableQuery<*>): Collection<*> {
            // The cast throws ClassCastException if the query result value is not a Collection.
            return query.execute(RowCollector(collection, query)).value as Collection<*>
        }

        @JvmStatic
        fun executeStatement(driver: SqlDriver, identifier: Int?, sql: String) {
            // Zero parameters and a null binder, so sql runs as given.
            driver.execute(identifier, sql, 0, null)
        }

        /** Returns the last value reached when stepping from [start] towards [end] by [step]. */
        @JvmStatic
        fun progressionLastElement(start: Int, end: Int, step: Int): Int {
            if (step > 0) {
                if (start < end) {
                    // Remainders are shifted non-negative since % keeps the dividend's sign.
                    // Example start 0, end 10, step 3: end mod 1, start mod 0, difference 1,
                    // result 9.
                    val endRemainder = end % step
                    val endMod = if (endRemainder < 0) endRemainder + step else endRemainder
                    val startRemainder = start % step
                    val difference = (endMod - (if (startRemainder < 0) startRemainder + step else startRemainder)) % step
                    return end - (if (difference < 0) difference + step else difference)
                }
            } else {
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                // Mirror case, e.g. start 10, end 0, step -3: 10 mod 3 is 1, 0 mod 3 is 0,
                // difference 1, result 1 (10, 7, 4, 1).
                if (start > end) {
                    val negatedStep = -step
                    val startRemainder = start % negatedStep
                    val startMod = if (startRemainder < 0) startRemainder + negatedStep else startRemainder
                    val endRemainder = end % negatedStep
                    val difference =
                        (startMod - (if (endRemainder < 0) endRemainder + negatedStep else endRemainder)) % negatedStep
                    return (if (difference < 0) difference + negatedStep else difference) + end
                }
            }
            // Also returned when start does not move past end in the step's direction.
            return end
        }

        @JvmStatic
        val Fragment.isViewCreated: Boolean
            get() = view != null &&
                viewLifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED

        @JvmStatic
        fun ActivityResultLauncher<Void?>.launch() {
            launch(null, null)
        }
    }
}
