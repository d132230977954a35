/*
 * Edit step that deletes the text between start and end, then renumbers the list markers over the
 * whole text.
 */
package app.noteeditor;

import android.text.Editable;


public final class ReplaceRangeFilter extends EditFilter {
    public final int end;
    public final int start;

    public ReplaceRangeFilter(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean apply(Editable output) {
        output.replace(this.start, this.end, "");
        // The default filter scans from offset 0 past unnumbered lines, so numbering broken by the
        // deletion is rebuilt.
        new ParseTokensFilter().apply(output);
        return true;
    }
}
