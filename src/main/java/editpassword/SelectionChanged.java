/*
 * Destination carrying an insertion-ordered LinkedHashSet selection and a flag named multiple.
 */
package editpassword;

import java.util.LinkedHashSet;

public final class SelectionChanged extends Destination {
    public final LinkedHashSet selection;
    public final boolean multiple;

    public SelectionChanged(LinkedHashSet selection, boolean multiple) {
        this.selection = selection;
        this.multiple = multiple;
    }
}
