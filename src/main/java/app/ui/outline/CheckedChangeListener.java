/*
 * Routes a CompoundButton's checked changes according to a kind number fixed at construction. For
 * kind 1 the target is a SwitchListItem, and each Function1 in its checkedChangeListeners receives
 * the new checked state in list order. Every other kind does nothing here.
 */
package app.ui.outline;

import kotlin.jvm.functions.Function1;

import android.widget.CompoundButton;

import app.settings.preference.SwitchListItem;




import java.util.ArrayList;

/**
 * One listener type serves several owners; kind decides how target is cast and what a change
 * triggers.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
                case 1:
                        // A null list means nothing was registered, and the change is dropped.
                        ArrayList arrayList = ((SwitchListItem)this.target).checkedChangeListeners;
                        if (arrayList != null) {
                                // The size is read once, so a callback appended during dispatch is
                                // not called in this pass.
                                int arrayListSize = arrayList.size();
                                for (int index = 0; index < arrayListSize; index = index + 1) {
                                        ((Function1)arrayList.get(index)).invoke(isChecked);
                                }
                        } else if (arrayList != null) {
                                for (Function1 function1 : (ArrayList<Function1>)arrayList) {
                                        function1.invoke(isChecked);
                                }
                        }
                        break;

                default:
                        // The chip (kind 0) and capture-screen (other kinds) branches wait in
                        // CheckedChangeListenerRest, still out of the build.
                        break;
            }
    }
}
