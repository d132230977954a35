package app.board;

import android.net.Uri;

import app.board.export.FileType;
import app.util.DisplayUtils;

public abstract class ExportItem {

    public abstract Uri uri();

    public abstract String baseName();

    public abstract FileType format();

    /**
     * The extension is added before sanitising, so the whole name, extension included, goes
     * through toSafeFileName.
     */
    public String fileName() {

        return DisplayUtils.toSafeFileName(this.baseName() + "." + this.format().defaultFileExtension);

    }

}
