/*
 * Holds the context, images folder and image map for Lottie image assets, taking the context from
 * the drawable callback's view.
 */
package app.assets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import d7.b_2;

import java.util.HashMap;
import java.util.Map;

public final class ImageAssetManager {
    public static final Object lock = new Object();
    public final Context context;
    public String imagesFolder;
    public final Map imageAssets;

    public ImageAssetManager(Drawable.Callback callback, String imagesFolder, HashMap imageAssets) {
        this.imagesFolder = imagesFolder;
        // Ensures a trailing slash, so "images" becomes "images/"; an empty or null folder is left
        // as is.
        if (!TextUtils.isEmpty(imagesFolder) && imagesFolder.charAt(imagesFolder.length() - 1) != '/') {
            this.imagesFolder = imagesFolder.concat("/");
        }
        // Without a View, the supplied map is ignored, a new empty map is used, and the context
        // stays null.
        if (!(callback instanceof View)) {
            b_2.b("LottieDrawable must be inside of a view for images to work.");
            this.imageAssets = new HashMap();
            this.context = null;
        } else {
            this.context = ((View) callback).getContext();
            this.imageAssets = imageAssets;
        }
    }
}
