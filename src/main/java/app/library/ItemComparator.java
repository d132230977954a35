/*
 * Orders library boards in one of two ways: kind 0 sorts ascending by the text of each board's id,
 * and any other kind sorts by creation date with newer boards first. Arguments must be
 * LibraryBoard instances, since both paths cast them.
 */
package app.library;

import java.time.Instant;
import java.util.Comparator;

import kotlin.NoWhenBranchMatchedException;

public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch(this.kind) {
            case 0: {
                LibraryBoard firstBoard = (LibraryBoard)first;
                if (!(firstBoard instanceof LibraryBoard)) {
                    throw new NoWhenBranchMatchedException();
                }
                String firstId = firstBoard.getUuid().toString();
                LibraryBoard secondBoard = (LibraryBoard)second;
                if (!(secondBoard instanceof LibraryBoard)) {
                    throw new NoWhenBranchMatchedException();
                }
                // compareValues puts null before any non-null value, then uses natural String
                // order.
                return kotlin.comparisons.ComparisonsKt.compareValues(firstId, secondBoard.getUuid().toString());
            }
            default: {
                // Newest first: the arguments are compared in reverse.
                LibraryBoard secondBoard = (LibraryBoard)second;
                if (!(secondBoard instanceof LibraryBoard)) {
                    throw new NoWhenBranchMatchedException();
                }
                Instant creationDate = secondBoard.getCreationDate();
                LibraryBoard firstBoard = (LibraryBoard)first;
                if (!(firstBoard instanceof LibraryBoard)) {
                    throw new NoWhenBranchMatchedException();
                }
                // With first created at time 10 and second at 20, this compares 20 against 10 and
                // gives a positive result, so the second board sorts first.
                return kotlin.comparisons.ComparisonsKt.compareValues(creationDate, firstBoard.getCreationDate());
            }
        }
    }
}
