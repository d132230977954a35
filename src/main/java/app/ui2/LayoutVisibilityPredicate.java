/*
 * Tries one way of laying out an AlertDialogLayout for two int arguments and reports, as a
 * Boolean, whether it worked. Variants 0 and 1 need the icon to be visible and then measure only
 * the header, while variants 2 and 3 measure all children. Even variants first call
 * setButtonPanelVertical with true, odd ones with false.
 */
package app.ui2;

import android.widget.ImageView;
import android.widget.LinearLayout;

import app.databinding.AlertDialogBinding;

import com.quaranix.postit.common.ui.AlertDialogLayout;

public final class LayoutVisibilityPredicate implements an.p_2 {
    public final int variant;
    public final AlertDialogLayout layout;

    public LayoutVisibilityPredicate(AlertDialogLayout alertDialogLayout, int i) {
        this.variant = i;
        this.layout = alertDialogLayout;
    }

    @Override // an.p_2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        int intValue = ((Integer) obj).intValue();
        int intValue2 = ((Integer) obj2).intValue();
        switch (i) {
            case 0:
                AlertDialogLayout dialogLayout = this.layout;
                AlertDialogBinding alertDialogBinding = dialogLayout.binding;
                // Visibility 8 is View.GONE; a gone icon rules out this arrangement before the
                // button panel is touched.
                if (((ImageView) alertDialogBinding.iconView).getVisibility() == 8) {
                    return Boolean.FALSE;
                }
                // && short-circuits, so measureHeader runs only if setButtonPanelVertical returned
                // true.
                return Boolean.valueOf(AlertDialogLayout.setButtonPanelVertical((LinearLayout) alertDialogBinding.buttonPanel, true) && dialogLayout.measureHeader(intValue, intValue2));
            case 1:
                AlertDialogLayout dialogLayout2 = this.layout;
                AlertDialogBinding alertDialogBinding2 = dialogLayout2.binding;
                // Same checks as variant 0 with the panel set to false; each step stops at the
                // first failure and returns FALSE.
                if (((ImageView) alertDialogBinding2.iconView).getVisibility() == 8 || !AlertDialogLayout.setButtonPanelVertical((LinearLayout) alertDialogBinding2.buttonPanel, false) || !dialogLayout2.measureHeader(intValue, intValue2)) {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            case 2:
                AlertDialogLayout dialogLayout3 = this.layout;
                // No icon check here: these variants apply whatever the icon's visibility.
                return Boolean.valueOf(AlertDialogLayout.setButtonPanelVertical((LinearLayout) dialogLayout3.binding.buttonPanel, true) && dialogLayout3.measureAllChildren(intValue, intValue2));
            default:
                AlertDialogLayout dialogLayout4 = this.layout;
                return Boolean.valueOf(AlertDialogLayout.setButtonPanelVertical((LinearLayout) dialogLayout4.binding.buttonPanel, false) && dialogLayout4.measureAllChildren(intValue, intValue2));
        }
    }
}
