/*
 * Outcome that carries a map of created boards, non-empty at construction, and is compared and
 * hashed by that map alone as a NoteUuid subtype.
 */
package boards;

import java.util.LinkedHashMap;

public final class ExportComplete extends NoteUuid {
    public final LinkedHashMap createdBoards;


    public ExportComplete(LinkedHashMap createdBoards) {
        this.createdBoards = createdBoards;
        // The map is assigned before the check, and an empty one throws IllegalArgumentException,
        // so an instance is only returned for a map with at least one entry at that moment.
        if (createdBoards.isEmpty()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }


    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ExportComplete) {
                ExportComplete complete = (ExportComplete)other;
                if (this.createdBoards.equals(complete.createdBoards)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        return this.createdBoards.hashCode();
    }


    @Override
    public final String toString() {
        return "Complete(createdBoards=" + this.createdBoards + ")";
    }
}
