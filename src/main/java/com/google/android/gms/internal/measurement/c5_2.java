package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.google.android.material.resources.MaterialAttributes;

import java.util.List;

import app.board.layout.Bounds;
import app.board.layout.Positioned;

import app.analytics.BulletStyle;
import app.noteeditor.BulletMarker;
import app.noteeditor.NumberedMarker;
import app.noteeditor.Style;
import dagger.internal.Preconditions;
import kotlin.collections.CollectionsKt;

/**
 * App helpers and library top-levels that R8 folded into one class (also the base class of
 * app.grid.WindowHelper and app.grid.GridSuccess).
 */
public class c5_2 {

    /** The value a dagger provides method returned, which must not be null. */
    public static <T> T checkNotNullFromProvides(T instance) {
        return Preconditions.checkNotNullFromProvides(instance);
    }

    /** PackageManager.PERMISSION_GRANTED when the app holds the permission. */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** The colour state list resource. */
    public static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, resId);
    }

    /** The theme attribute's value, or null when the theme has none. */
    public static TypedValue resolveAttribute(Context context, int attr) {
        return MaterialAttributes.resolve(context, attr);
    }

    /** The theme attribute's value; throws naming [errorName] when the theme has none. */
    public static TypedValue resolveAttributeOrThrow(int attr, Context context, String errorName) {
        return MaterialAttributes.resolveTypedValueOrThrow(context, attr, errorName);
    }

    /** The list style a marker stands for, as the analytics report it: numbers, dashes, else bullets. */
    public static BulletStyle bulletStyle(Style marker) {
        if (marker instanceof NumberedMarker) {
            return BulletStyle.NUMBERED;
        }
        char symbol = ((BulletMarker) marker).getSymbol();
        return symbol == '-' || symbol == '\u2013' ? BulletStyle.DASHED : BulletStyle.BULLETED;
    }

    /** A reversed view of the list. */
    public static <T> List<T> asReversed(List<T> list) {
        return CollectionsKt.asReversed(list);
    }

    /** The box holding the frames of all items as placed (a rotated note by its bounding box). */
    public static Bounds boundsOf(Iterable<? extends Positioned> items) {
        return boundsOf(items, new Bounds());
    }

    /** Writes the box holding the frames of all items into out; empty when there are none. */
    public static Bounds boundsOf(Iterable<? extends Positioned> items, Bounds out) {
        Bounds frame = new Bounds();
        boolean first = true;
        out.setEmpty();
        for (Positioned item : items) {
            item.transformBounds(frame);
            if (first) {
                out.set(frame);
                first = false;
            } else {
                out.set(Math.min(out.left, frame.left), Math.min(out.top, frame.top),
                        Math.max(out.right, frame.right), Math.max(out.bottom, frame.bottom));
            }
        }
        return out;
    }
}
