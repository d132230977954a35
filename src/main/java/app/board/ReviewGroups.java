/*
 * Value wrapper around a list of NoteGroup, whose equality and hash come entirely from that list.
 */
package app.board;

import java.util.ArrayList;

public final class ReviewGroups {

    public final ArrayList<NoteGroup> groups;

    public ReviewGroups(ArrayList<NoteGroup> arrayList) {

        this.groups = arrayList;

    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) {

            return true;

        }

        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(object instanceof ReviewGroups)) {

            return false;

        }

        ReviewGroups reviewGroups = (ReviewGroups) object;

        // ArrayList.equals compares elements in order, so the same groups in a different order are
        // unequal.
        return this.groups.equals(reviewGroups.groups);

    }

    @Override
    public final int hashCode() {

        return this.groups.hashCode();

    }

    @Override
    public final String toString() {

        return "BoardNotesForReview(groups=" + this.groups + ")";

    }

}
