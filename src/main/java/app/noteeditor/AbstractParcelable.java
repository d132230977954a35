/*
 * Empty abstract base that marks subclasses as Android Parcelable, leaving every Parcelable method
 * to them.
 */
package app.noteeditor;

import android.os.Parcelable;

public abstract class AbstractParcelable implements Parcelable {}
