/*
 * Maps each NoteEditorDrawingTechnique ordinal to a small case number so a switch can branch on
 * it: the first listed constant gets 1, the spline technique gets 2, and any other constant stays
 * 0.
 */
package app.debugmenu;

import com.quaranix.postit.persistence.settings.Settings;

public abstract class DrawingTechniqueSwitchMap {
    public static final int[] $SwitchMap$com$mmm$postit$persistence$settings$Settings$NoteEditorDrawingTechnique;

    static {
        // Sized from values() so every ordinal has a slot; a constant missing at run time is
        // caught below and its slot stays 0.
        int[] iArr = new int[Settings.NoteEditorDrawingTechnique.values().length];
        try {
            iArr[Settings.NoteEditorDrawingTechnique.POST_IT_V1.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Settings.NoteEditorDrawingTechnique.KOCHANEK_BARTELS_SPLINE.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        $SwitchMap$com$mmm$postit$persistence$settings$Settings$NoteEditorDrawingTechnique = iArr;
    }
}
