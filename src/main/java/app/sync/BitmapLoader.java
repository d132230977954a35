/*
 * Base for bitmap sources that decode images from a content URI through a ContentResolver. The
 * constructor fixes the decode pixel format once by asking the subclass's prefersRgb565.
 * decodeStream opens the URI, decodes it with the given options, and closes the stream whether
 * decoding succeeds or fails.
 */
package app.sync;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapLoader {
    public final BitmapFactory.Options options;

    public BitmapLoader() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // prefersRgb565 runs from the base constructor before subclass fields are initialised, so
        // an override must not depend on its own instance state.
        options.inPreferredConfig = this.prefersRgb565() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;

        this.options = options;
    }


    /**
     * If false, use ARGB_8888
     */
    public abstract boolean prefersRgb565();

    public abstract BitmapLoader withFallback();

    public abstract Uri getUri();

    public abstract int getMaxWidth();

    public abstract int getMaxHeight();

    public static final Bitmap decodeStream(BitmapLoader loader, ContentResolver resolver,
                                            Uri uri, BitmapFactory.Options options)
            throws IOException {

        InputStream stream = resolver.openInputStream(uri);
        // openInputStream may return null, and that case becomes a FileNotFoundException naming
        // the URI.
        if (stream == null) {
            throw new FileNotFoundException("Could not open URI " + uri);
        }

        Bitmap b;

        // If decoding fails, the stream is handed with the error to UiUtils.j and the error is
        // rethrown unchanged.
        try {
            b = BitmapFactory.decodeStream(stream, null, options);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                kotlin.io.CloseableKt.closeFinally(stream, e);
            }
        }
        stream.close();

        return b;

    }
}
