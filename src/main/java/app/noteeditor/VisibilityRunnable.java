/*
 * Deferred visibility change. Kind 0 casts the target to TextToolsView and sets that View's
 * visibility. Any other kind passes the same integer to a ValueTarget's setValue.
 */
package app.noteeditor;

import android.view.View;

import com.quaranix.postit.feature.noteeditor.NoteEditorFragment;
import com.quaranix.postit.feature.noteeditor.TextToolsView;

import reflect.PropertyRef;
import widgets.ValueTarget;

public final class VisibilityRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int visibility;

    public VisibilityRunnable(Object target, int visibility, int kind) {
        this.kind = kind;
        this.target = target;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        int kind2 = this.kind;
        int visibility2 = this.visibility;
        Object target2 = this.target;
        // A target whose type does not match its kind fails with ClassCastException when run.
        switch (kind2) {
            case 0:
                View view = (TextToolsView) target2;
                PropertyRef[] propertyRefArr = NoteEditorFragment.bindingPropertyRefs;
                // The integer is used as a View visibility constant such as View.VISIBLE or
                // View.GONE.
                view.setVisibility(visibility2);
                return;
            default:
                ((ValueTarget) target2).setValue(visibility2);
                return;
        }
    }
}
