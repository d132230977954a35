/*
 * Export state that holds the boards created by an export, keyed in insertion order; it can't be
 * built with an empty map.
 */
package app.export2;

import java.util.LinkedHashMap;

public final class ExportComplete extends ExportState {
    public final LinkedHashMap createdBoards;

    public ExportComplete(LinkedHashMap linkedHashMap) {
        this.createdBoards = linkedHashMap;
        // An empty map throws IllegalArgumentException, so any instance that is built names at
        // least one created board; the field is assigned before the check, but a failed
        // constructor never returns the object.
        if (linkedHashMap.isEmpty()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            // Map equality ignores insertion order, so two results whose entries match but were
            // added in different orders are equal.
            return (obj instanceof ExportComplete) && this.createdBoards.equals(((ExportComplete) obj).createdBoards);
        }
        return true;
    }

    public final int hashCode() {
        return this.createdBoards.hashCode();
    }

    public final String toString() {
        return "Complete(createdBoards=" + this.createdBoards + ")";
    }
}
