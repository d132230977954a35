/*
 * Base for exportable items: subclasses supply the Uri, name and FileType, and fileName combines
 * the name and type.
 */
package app.board;

import android.net.Uri;

import app.board.export.FileType;
import app.util.DisplayUtils;

public abstract class ExportItem {

    public abstract Uri toUri();

    public abstract String getName();

    public abstract FileType getFileType();

    public String getDisplayName() {
        return getName();
    }

    /**
     * Joins the name, a dot and the type's default extension, then sanitizes the result. For
     * example, name "Plan" with extension "pdf" passes "Plan.pdf" to DisplayUtils.toSafeFileName.
     */
    public String fileName() {

        return DisplayUtils.toSafeFileName(this.getName() + "." + this.getFileType().getDefaultFileExtension());

    }

}
