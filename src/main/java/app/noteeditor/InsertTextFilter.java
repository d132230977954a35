/*
 * Edit step that inserts a marker's text at a fixed offset. For a numbered marker, it then
 * renumbers the following numbered lines from the next index.
 */
package app.noteeditor;

import android.text.Editable;


public final class InsertTextFilter extends EditFilter {

    public final int offset;

    public final MarkerFormat token;

    public InsertTextFilter(MarkerFormat markerFormat, int offset) {
        this.token = markerFormat;
        this.offset = offset;
    }

    @Override
    public final boolean apply(Editable output) {
        output.insert(this.offset, this.token.toString());
        Style style = this.token.getType();
        if (style instanceof NumberedMarker) {
            int index = ((NumberedMarker) style).getIndex() + 1;
            // Renumbering starts one past the position TextLines.indexOfNext finds from offset,
            // with the inserted index plus 1. With stopOnMismatch false, it stops at the first
            // line that has no numbered marker.
            new ParseTokensFilter(TextLines.indexOfNext(this.offset, output) + 1, index, false).apply(output);
        }
        return true;
    }
}
