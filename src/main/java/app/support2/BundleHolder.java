/*
 * Keeps its own clone of the given Bundle, taken at construction; passing null throws
 * NullPointerException, and the no-argument form starts empty.
 */
package app.support2;

import android.os.Bundle;

import app.facebook.utils.Logger2;

public final class BundleHolder {
    public static final Logger2 LOGGER = Logger2.getInstance();
    public final Bundle bundle;

    public BundleHolder(Bundle bundle) {
        this.bundle = (Bundle)bundle.clone();
    }

    public BundleHolder() {
        this(new Bundle());
    }
}
