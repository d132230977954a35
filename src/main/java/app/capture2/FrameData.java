/*
 * Immutable value pairing a note count with an average note area, which its toString labels as per
 * video frame.
 */
package app.capture2;

public final class FrameData {

    public final float averageNoteArea;

    public final int numberOfNotes;

    public FrameData(int numberOfNotes, float averageNoteArea) {
        this.averageNoteArea = averageNoteArea;
        this.numberOfNotes = numberOfNotes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FrameData)) {
            return false;
        }
        FrameData other = (FrameData) obj;
        // Float.compare rather than == makes two NaN areas equal and keeps 0.0f and -0.0f
        // distinct, in line with Float.hashCode below.
        return Float.compare(this.averageNoteArea, other.averageNoteArea) == 0 &&
            this.numberOfNotes == other.numberOfNotes;
    }

    @Override
    public final int hashCode() {
        // Adds 31 times the area hash to the count hash, so objects that equals treats as equal
        // always hash the same.
        return Integer.hashCode(this.numberOfNotes) + Float.hashCode(this.averageNoteArea) * 31;
    }

    @Override
    public final String toString() {
        return "FrameData(averageNoteAreaInVideoFrame=" + this.averageNoteArea +
            ", numberOfNotesInVideoFrame=" + this.numberOfNotes + ')';
    }
}
