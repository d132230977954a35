/*
 * Exposes a Chip to accessibility services through VirtualViewHelper, with virtual ids 0 and 1. Id
 * 0 maps to the chip's own click, and id 1 carries the close-icon description, bounds, click
 * action and checked state. Node info is read from the chip's current state each time it is built.
 * Actions and checked state are written back to the chip.
 */
package app.ui.outline;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;
import com.quaranix.postit.R;

import nodeinfo.BundleHolder;
import nodeinfo.NodeAction;

import touchhelper.VirtualViewHelper;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip view) {
        super(view);
        this.chip = chip;
    }

    @Override
    public final void addVisibleIds(ArrayList arrayList) {
        // Only id 0 is reported here. Id 1 is still handled by the populate, action and
        // checked-state methods below.
        arrayList.add(0);
        Rect rect = Chip.H;
        this.chip.e();
    }

    @Override
    public final boolean performVirtualAction(int i, int i2, Bundle bundle) {
        // 16: click action
        if (i2 == 16) {
            Chip chip = this.chip;
            // For the click action, id 0 returns the chip's own click result. Id 1 only plays
            // sound effect 0 and returns false, as every other id and action does.
            if (i == 0) {
                return chip.performClick();
            }
            if (i == 1) {
                chip.playSoundEffect(0);
            }
        }
        return false;
    }

    @Override
    public final void populateNodeInfo(BundleHolder bundleHolder) {
        AccessibilityNodeInfo accessibilityNodeInfo = bundleHolder.info;
        boolean z = false;
        Chip chip = this.chip;
        ContentUuid contentUuid = chip.s;
        // The node is checkable only when the chip has a ContentUuid marked checkable. A null
        // ContentUuid leaves it uncheckable.
        if (contentUuid != null && contentUuid.checkable) {
            z = true;
        }
        accessibilityNodeInfo.setCheckable(z);
        accessibilityNodeInfo.setClickable(chip.isClickable());
        bundleHolder.setClassName(chip.getAccessibilityClassName());
        bundleHolder.setText(chip.getText());
    }

    @Override
    public final void populateVirtualNode(int i, BundleHolder bundleHolder) {
        if (i == 1) {
            Chip chip = this.chip;
            CharSequence text = chip.getText();
            // TextUtils.isEmpty is also true for null, so the formatted description never embeds a
            // null text. trim removes any surrounding whitespace from the result.
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            bundleHolder.info.setContentDescription(chip.getContext().getString(R.string.mtrl_chip_close_icon_content_description, text).trim());
            RectF rectF = chip.F;
            rectF.setEmpty();
            chip.e();
            Rect rect = chip.E;
            // The float bounds are truncated to ints before being set as the node's bounds in its
            // parent.
            rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            bundleHolder.info.setBoundsInParent(rect);
            bundleHolder.addAction(NodeAction.CLICK);
            bundleHolder.info.setEnabled(chip.isEnabled());
            return;
        }
        // Any id other than 1 gets an empty description and the Chip.H bounds.
        bundleHolder.info.setContentDescription("");
        bundleHolder.info.setBoundsInParent(Chip.H);
    }

    @Override
    public final void setCheckedState(int i, boolean z) {
        // Only id 1 takes a checked state. The flag is written on the chip before its drawable
        // state is refreshed.
        if (i == 1) {
            Chip chip = this.chip;
            chip.z = z;
            chip.refreshDrawableState();
        }
    }
}
