/*
 * One mutable holder serves several unrelated roles, chosen by the payload given at construction.
 * With a StringBuilder payload it joins appended ints with commas. With a CaptureViewState payload
 * it relays menu open and close events. With a DirectionHeuristic payload it decides text
 * direction, and with a CharBuilder payload it appends chars. Each method casts payload to the
 * type it needs, so calling a method that does not match the payload throws ClassCastException.
 * The meaning of flag differs by role.
 */
package app.types;

import android.net.Uri;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.gms.internal.measurement.l4_2;

import activity.CaptureViewState;
import chars.CharBuilder;
import items.ItemAppender;
import items.ItemSource;
import menu.MenuCallback;
import menu.MenuModel;
import menu.MenuPopup;
import overflow.OverflowPresenter;
import textdir.DirectionHeuristic;
import textdir.DirectionHeuristics;

public class TypedHolder implements ItemAppender, MenuCallback {
    public boolean flag;
    public final Object payload;
    public int kind;

    /**
     * Starts with flag true, which appendItem reads as meaning no item has been written yet.
     */
    public TypedHolder(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.flag = true;
    }

    public TypedHolder(Object payload, int kind, boolean dummy) {
        this.kind = kind;
        this.payload = payload;
    }

    public TypedHolder(Object payload, boolean flag, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * Stores kind 3. flag becomes the answer isRtl returns when the heuristic is null or no strong
     * direction is found.
     */
    public TypedHolder(DirectionHeuristic heuristic, boolean flag) {
        this(heuristic, 3, false);
        this.flag = flag;
    }

    @Override
    public void appendItem(ItemSource source, int value) {
        StringBuilder builder = (StringBuilder) this.payload;
        if (!this.flag) {
            builder.append(", ");
        } else {
            this.flag = false;
        }
        builder.append(value);
    }

    public boolean getFlag() {
        return this.flag;
    }

    @Override
    public void onMenuClosed(MenuModel menu, boolean allMenusAreClosing) {
        CaptureViewState state = (CaptureViewState) this.payload;
        // flag acts as a re-entry guard. While a close is in progress, nested calls return at
        // once, and it is reset at the end so later closes still run.
        if (this.flag) {
            return;
        }
        this.flag = true;
        ActionMenuView menuView = state.toolbarHolder.toolbar.menuView;
        if (menuView != null) {
            OverflowPresenter presenter = menuView.H;
            if (presenter != null) {
                // The overflow menu is hidden and any popup still showing is dismissed before the
                // window callback hears that the panel closed.
                presenter.hideOverflowMenu();
                MenuPopup popup = presenter.popup;
                if (popup != null && popup.isShowing()) {
                    popup.window.dismiss();
                }
            }
        }
        state.windowCallback.onPanelClosed(108, menu);
        this.flag = false;
    }

    // Scans the first count characters for the first strong direction; falls back to the flag
    public boolean isRtl(int count, CharSequence text) {
        // Requires non-null text and 0 <= count <= text.length(); otherwise it throws
        // IllegalArgumentException.
        if (text == null || count < 0 || text.length() - count < 0) {
            throw new IllegalArgumentException();
        }
        DirectionHeuristic heuristic = (DirectionHeuristic) this.payload;
        if (heuristic == null) {
            return getFlag();
        }
        // result 2 means no strong direction seen yet, 0 means right-to-left and 1 means
        // left-to-right. The loop stops at the first value other than 2.
        int result = 2;
        for (int index = 0; index < count && result == 2; index++) {
            byte directionality = Character.getDirectionality(text.charAt(index));
            TypedHolder checker = DirectionHeuristics.CHECKER;
            // Directionality 0 (LEFT_TO_RIGHT) falls through to result = 1, and so do 14 and 15,
            // the left-to-right embedding and override. 1, 2, 16 and 17 are the right-to-left
            // classes. Example: "ab" returns false.
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    result = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        result = 0;
                        continue;
                    default:
                        // Weak or neutral characters, such as digits and spaces, keep the scan
                        // going.
                        result = 2;
                        continue;
                }
            }
            result = 1;
        }
        if (result != 0) {
            if (result != 1) {
                return getFlag();
            }
            return false;
        }
        return true;
    }

    public void clearFlag() {
        this.flag = false;
    }

    public void append(char value) {
        CharBuilder builder = (CharBuilder) this.payload;
        // Grows the buffer when needed so that index count is valid before the write and
        // increment.
        builder.ensureCapacity(builder.count, 1);
        ((char[]) builder.data)[builder.count++] = value;
    }

    public TypedHolder(Uri uri, boolean flag, boolean dummy) {
        this(uri, 1, false);
        this.flag = flag;
    }

    public void reset() {
    }

    public void release() {
    }

    public l4_2 arguments(long value, String key) {
        Object defaults = l4_2.g;
        return new l4_2(this, key, Long.valueOf(value), 0);
    }

    public l4_2 arguments(String key, boolean value) {
        Object defaults = l4_2.g;
        return new l4_2(this, key, Boolean.valueOf(value), 1);
    }

    public l4_2 put(String key, String value) {
        Object defaults = l4_2.g;
        return new l4_2(this, key, value, 3);
    }

    @Override
    public boolean onMenuOpened(MenuModel menu) {
        CaptureViewState state = (CaptureViewState) this.payload;
        // Forwards the open event with panel id 108, the same id onMenuClosed passes, and always
        // reports that the menu opened.
        state.windowCallback.onMenuOpened(108, menu);
        return true;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 5:
                // Kind 5 prints FALL_THROUGH when flag is set and the payload otherwise. Other
                // kinds use the inherited toString.
                return this.flag ? "FALL_THROUGH" : String.valueOf(this.payload);
            default:
                return super.toString();
        }
    }
}
