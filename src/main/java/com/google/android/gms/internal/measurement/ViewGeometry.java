package com.google.android.gms.internal.measurement;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.TextUnitKt;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.transition.TransitionValues;

import java.util.ArrayList;
import java.util.List;

import app.board.layout.Bounds;
import app.board.layout.Positioned;
import app.grid.InsetPaddingHolder;
import app.ui2.MarginInsetsListener;
import app.ui2.PaddingInsetsListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * App helpers that R8 folded into one class: frame and view geometry, transition values, enum
 * lookup and window-insets padding/margins.
 */
public final class ViewGeometry {

    /** Insets the insets helpers add: system bars and display cutout. */
    private static final int SYSTEM_BARS_AND_CUTOUT =
            WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();

    private ViewGeometry() {
    }

    /** Height of a frame. */
    public static float height(RectF frame) {
        return frame.height();
    }

    /** Width of a frame. */
    public static float width(RectF frame) {
        return frame.width();
    }

    /** Horizontal centre of a frame. */
    public static float centerX(RectF frame) {
        return frame.centerX();
    }

    /** Vertical centre of a frame. */
    public static float centerY(RectF frame) {
        return frame.centerY();
    }

    /** Whether the frame holds the point. */
    public static boolean contains(RectF frame, float x, float y) {
        return frame.contains(x, y);
    }

    /** Whether the frame is empty. */
    public static boolean isEmpty(RectF frame) {
        return frame.isEmpty();
    }

    /** Horizontal centre of a view in its parent, with its translation. */
    public static float viewCenterX(View view) {
        return view.getX() + view.getWidth() / 2f;
    }

    /** Vertical centre of a view in its parent, with its translation. */
    public static float viewCenterY(View view) {
        return view.getY() + view.getHeight() / 2f;
    }

    /** Sets [out] to the view's drawn bounds in its parent, with scale, rotation and translation. */
    public static void getDrawnBounds(View view, RectF out) {
        out.set(0f, 0f, view.getWidth(), view.getHeight());
        view.getMatrix().mapRect(out);
        out.offset(view.getLeft(), view.getTop());
    }

    /**
     * Whether the point, in the parent's own coordinates before its scroll (a touch on the parent),
     * lies on the drawn view.
     */
    public static boolean isOnDrawnView(View view, float x, float y) {
        RectF bounds = new RectF();
        getDrawnBounds(view, bounds);
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            bounds.offset(-parent.getScrollX(), -parent.getScrollY());
        }
        return bounds.contains(x, y);
    }

    /**
     * The topmost view under the point (the parent's own coordinates, before its scroll) that the filter accepts, looked for
     * down to depth levels (a hit inside an accepted view group wins over the group): highest z
     * first, then last in drawing order; null if none.
     */
    public static View findTopmostViewAt(ViewGroup parent, float x, float y, int depth, kotlin.jvm.functions.Function1<Object, Object> filter) {
        View found = null;
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (isOnDrawnView(child, x, y) && Boolean.TRUE.equals(filter.invoke(child))
                    && (found == null || child.getZ() > found.getZ())) {
                found = child;
            }
        }
        x += parent.getScrollX();
        y += parent.getScrollY();
        if (depth > 1 && found instanceof ViewGroup) {
            PointF local = new PointF(x, y);
            mapFromParent(found, local);
            View inner = findTopmostViewAt((ViewGroup) found, local.x, local.y, depth - 1, filter);
            if (inner != null) {
                return inner;
            }
        }
        return found;
    }

    /** Whether the point, in the view's own coordinates, lies inside the view. */
    public static boolean containsLocal(View view, float x, float y) {
        return x >= 0f && y >= 0f && x < view.getWidth() && y < view.getHeight();
    }

    /** Distance from the point, in the parent's coordinates, to the drawn view (0 on it). */
    public static float distanceToDrawnView(View view, float x, float y) {
        RectF bounds = new RectF();
        getDrawnBounds(view, bounds);
        float dx = Math.max(0f, Math.max(bounds.left - x, x - bounds.right));
        float dy = Math.max(0f, Math.max(bounds.top - y, y - bounds.bottom));
        return (float) Math.hypot(dx, dy);
    }

    /** Maps the point in place from the parent's coordinates into the view's own. */
    public static void mapFromParent(View view, PointF point) {
        float[] p = {point.x - view.getLeft(), point.y - view.getTop()};
        Matrix inverse = new Matrix();
        view.getMatrix().invert(inverse);
        inverse.mapPoints(p);
        point.set(p[0], p[1]);
    }

    /** Maps (x, y) from [ancestor]'s coordinates into [view]'s own, into [out]. */
    public static void mapFromAncestor(View view, float x, float y, PointF out, View ancestor) {
        out.set(x, y);
        toLocal(view, out, ancestor);
    }

    private static void toLocal(View view, PointF point, View ancestor) {
        ViewParent parent = view.getParent();
        if (parent instanceof View && parent != ancestor) {
            toLocal((View) parent, point, ancestor);
        }
        if (parent instanceof View) {
            point.offset(((View) parent).getScrollX(), ((View) parent).getScrollY());
        }
        mapFromParent(view, point);
    }

    /**
     * Maps the point in place from the view's own coordinates into [ancestor]'s (the parent when
     * null). Bit 2 of [mask] stands for the default ancestor.
     */
    public static void mapToAncestor(View view, PointF point, View ancestor, int mask) {
        if ((mask & 4) != 0) {
            ancestor = null;
        }
        View target = ancestor != null ? ancestor : (View) view.getParent();
        View current = view;
        float[] p = {point.x, point.y};
        while (current != target) {
            current.getMatrix().mapPoints(p);
            p[0] += current.getLeft();
            p[1] += current.getTop();
            View parent = (View) current.getParent();
            p[0] -= parent.getScrollX();
            p[1] -= parent.getScrollY();
            current = parent;
        }
        point.set(p[0], p[1]);
    }

    /**
     * The topmost visible child of [parent] drawn at (x, y), given in the parent's coordinates,
     * looking [depth] levels down (1, the default when bit 2 of [mask] is set: direct children).
     */
    public static View findVisibleChildAt(ViewGroup parent, float x, float y, int depth, int mask) {
        if ((mask & 4) != 0) {
            depth = 1;
        }
        float px = x + parent.getScrollX();
        float py = y + parent.getScrollY();
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || !isOnDrawnView(child, x, y)) {
                continue;
            }
            if (depth > 1 && child instanceof ViewGroup) {
                PointF local = new PointF(px, py);
                mapFromParent(child, local);
                View inner = findVisibleChildAt((ViewGroup) child, local.x, local.y, depth - 1, 0);
                if (inner != null) {
                    return inner;
                }
            }
            return child;
        }
        return null;
    }

    /**
     * Gives a list-item preference its summary supplier, read again on each resume; the second
     * supplier is the same one as the first at its only call site (About's version row).
     */
    @SuppressWarnings("unchecked")
    public static void setSummaryProvider(Function0<?> summary, Function0<?> unused, app.settings.preference.AbstractListItemPreference item) {
        item.setValueProvider((Function0<CharSequence>) summary);
    }

    /** Takes the view out of its parent, if it has one. */
    public static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** Runs [action] once the view is laid out (at once when it already is). */
    public static void doOnLayout(View view, Function0<?> action) {
        androidx.core.view.ViewKt.doOnLayout(view, v -> {
            action.invoke();
            return Unit.INSTANCE;
        });
    }

    /** Lays the view out behind the status and navigation bars. */
    @SuppressWarnings("deprecation")
    public static void layoutBehindSystemBars(View view) {
        view.setSystemUiVisibility(view.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Coroutine scope of the lifecycle that owns the view. */
    public static LifecycleCoroutineScope lifecycleScope(View view) {
        return LifecycleOwnerKt.getLifecycleScope(ViewTreeLifecycleOwner.get(view));
    }

    /** A value stored in the transition values. */
    public static Object getTransitionValue(TransitionValues values, String key) {
        return values.values.get(key);
    }

    /** Stores a value in the transition values. */
    public static void putTransitionValue(TransitionValues values, String key, Object value) {
        values.values.put(key, value);
    }

    /** The constant named [name], or null. */
    public static <T extends Enum<T>> T enumValueOrNull(T[] values, String name) {
        for (T value : values) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }

    /** Padding: the insets' value on the chosen sides, the current padding on the others. */
    public static void setPaddingFromInsets(View view, Insets insets, boolean left, boolean top, boolean right, boolean bottom) {
        view.setPadding(
                left ? insets.left : view.getPaddingLeft(),
                top ? insets.top : view.getPaddingTop(),
                right ? insets.right : view.getPaddingRight(),
                bottom ? insets.bottom : view.getPaddingBottom());
    }

    /** updatePadding with defaults: a set bit of [mask] keeps that side's padding (left = bit 0). */
    public static void updatePadding(View view, int left, int top, int right, int bottom, int mask) {
        view.setPadding(
                (mask & 1) != 0 ? view.getPaddingLeft() : left,
                (mask & 2) != 0 ? view.getPaddingTop() : top,
                (mask & 4) != 0 ? view.getPaddingRight() : right,
                (mask & 8) != 0 ? view.getPaddingBottom() : bottom);
    }

    /** Hands the group's enabled state on to its children, so their state lists show it. */
    public static void propagateEnabled(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(group.isEnabled());
        }
    }

    /**
     * Pads the view by its padding of now plus the system bar and cutout insets. Bits 3 to 6 of
     * [mask] stand for left, top, right and bottom, bit 7 for consuming the insets; a set bit takes
     * the default (pad that side; don't consume), a clear bit takes [value].
     */
    public static void padForSystemBars(View view, int mask, boolean value) {
        Insets original = Insets.of(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(view, new PaddingInsetsListener(
                view, original, SYSTEM_BARS_AND_CUTOUT,
                (mask & 8) != 0 || value,
                (mask & 16) != 0 || value,
                (mask & 32) != 0 || value,
                (mask & 64) != 0 || value,
                (mask & 128) == 0 && value));
        ViewCompat.requestApplyInsets(view);
    }

    /** The view's padding as it stands now, to add insets to later. */
    public static Insets currentPadding(View view) {
        return Insets.of(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Sets the view's margins to its margins of now plus the system bar and cutout insets. Bits 3
     * to 6 of [mask] stand for left, top, right and bottom; a clear bit leaves that side out.
     */
    public static void addSystemBarMargins(View view, int mask) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        Insets original = Insets.of(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        ViewCompat.setOnApplyWindowInsetsListener(view, new MarginInsetsListener(
                view, original, (mask & 8) != 0, (mask & 16) != 0, (mask & 32) != 0, (mask & 64) != 0));
        ViewCompat.requestApplyInsets(view);
    }

    /** Scroll state remembered by the composition, starting at 0. */
    public static ScrollState rememberScrollState(Composer composer) {
        return ScrollKt.rememberScrollState(0, composer, 0, 1);
    }

    /** Modifier that scrolls its content vertically with [state]. */
    public static Modifier verticalScroll(ScrollState state) {
        return ScrollKt.verticalScroll(Modifier.Companion, state, true, null, false);
    }

    /** Packs a text unit of the given type (sp or em) and value. */
    public static long packTextUnit(float value, long type) {
        return TextUnitKt.pack(type, value);
    }

    /**
     * Grid places for freely placed notes: taken top to bottom, a note whose centre lies below the
     * bottom of the row's first note starts a new row; each row is ordered by x. The grid is as
     * wide as the longest row.
     */
    public static InsetPaddingHolder gridPositions(List<? extends Positioned> notes) {
        int count = notes.size();
        float[] centerX = new float[count];
        float[] centerY = new float[count];
        float[] bottom = new float[count];
        Bounds frame = new Bounds();
        List<Integer> order = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            notes.get(i).transformBounds(frame);
            centerX[i] = centerX(frame);
            centerY[i] = centerY(frame);
            bottom[i] = frame.bottom;
            order.add(i);
        }
        order.sort((a, b) -> Float.compare(centerY[a], centerY[b]));
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = null;
        for (int i : order) {
            if (row == null || centerY[i] > bottom[row.get(0)]) {
                row = new ArrayList<>();
                rows.add(row);
            }
            row.add(i);
        }
        int columns = 1;
        for (List<Integer> r : rows) {
            r.sort((a, b) -> Float.compare(centerX[a], centerX[b]));
            columns = Math.max(columns, r.size());
        }
        int[] positions = new int[count];
        for (int r = 0; r < rows.size(); r++) {
            List<Integer> items = rows.get(r);
            for (int c = 0; c < items.size(); c++) {
                positions[items.get(c)] = r * columns + c;
            }
        }
        return new InsetPaddingHolder(Math.max(1, rows.size()), columns, positions);
    }
}
