/*
 * Pairs a Path with the Paint to draw it. The constructor stores both references as given, so
 * callers share the same objects.
 */
package app.board;

import android.graphics.Paint;
import android.graphics.Path;

public final class PathAndPaint {

    public final Path path;

    public final Paint paint;

    public PathAndPaint(Path path, Paint paint) {

        this.path = path;

        this.paint = paint;

    }

}
