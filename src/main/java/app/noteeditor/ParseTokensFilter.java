/*
 * Edit step that walks an Editable line by line from start, parses a list marker at the head of
 * each line, and rewrites numbered markers in sequence. A run of numbered lines is renumbered from
 * one seed marker. What happens at unnumbered lines depends on stopOnMismatch.
 */
package app.noteeditor;

import android.text.Editable;

import app.measurement.ApiHelper;

import java.text.ParsePosition;

public final class ParseTokensFilter extends EditFilter {
    public final int maxLength;
    public final boolean stopOnMismatch;
    public final int start;

    public ParseTokensFilter(int start, int maxLength, boolean stopOnMismatch) {
        this.start = start;
        this.maxLength = maxLength;
        this.stopOnMismatch = stopOnMismatch;
    }

    // Renumbers the numbered list markers line by line, beginning at start.
    @Override
    public final boolean apply(Editable editable) {
        ParsePosition parsePosition = new ParsePosition(0);
        MarkerFormat markerFormat = null;
        int lineStart = this.start;
        while (true) {
            // The walk ends at the end of the text. On every exit path, including a mismatch,
            // apply returns false.
            if (lineStart >= editable.length()) {
                return false;
            }
            int lineEnd = TextLines.indexOfNext(lineStart, editable);
            parsePosition.setIndex(lineStart);
            // The parse is bounded by lineEnd, so a marker is never read across into the next
            // line. parsePosition's index then marks where the marker ended.
            MarkerFormat parsedMarker = ApiHelper.parseListMarkerInRange(editable, parsePosition, lineEnd);
            Style style = parsedMarker != null ? parsedMarker.getType() : null;
            if (style instanceof NumberedMarker) {
                // Each later numbered line applies copy() of the previous format's style to that
                // previous format. The first numbered line instead takes its own parsed style
                // shifted by withOffset(maxLength).
                if (markerFormat != null) {
                    markerFormat = MarkerFormat.withType(markerFormat, markerFormat.getType().copy());
                } else {
                    markerFormat = MarkerFormat.withType(parsedMarker, parsedMarker.getType().withOffset(this.maxLength));
                }
                // length is the old marker's width, measured from the line start to where parsing
                // stopped.
                int length = parsePosition.getIndex() - lineStart;
                String replacement = markerFormat.toString();
                editable.replace(lineStart, length + lineStart, replacement);
                // The line end is shifted by the change in marker width. For example, a
                // 2-character marker replaced by a 3-character one moves this line's end, and so
                // the next start, one further.
                lineStart = lineEnd + (replacement.length() - length);
            } else if (!this.stopOnMismatch) {
                return false;
            } else {
                markerFormat = null;
                lineStart = lineEnd;
            }
            // Moves one past lineEnd onto the next line.
            lineStart++;
        }
    }

    public ParseTokensFilter() {
        // Defaults: scan from offset 0 with an offset of 1, carrying on past unnumbered lines, as
        // ReplaceRangeFilter uses after a deletion.
        this(0, 1, true);
    }
}
