/*
 * Two shared Size constants, 595 by 841 and 612 by 792, created once when the class loads.
 */
package app.board;

import android.util.Size;

public abstract class PageSizes {

    public static final Size a4Size;

    public static final Size letterSize;

    static {

        a4Size = new Size(595, 841);

        letterSize = new Size(612, 792);

    }

}
