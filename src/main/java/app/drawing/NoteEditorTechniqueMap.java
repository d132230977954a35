/*
 * Maps each NoteEditorDrawingTechnique ordinal to a switch case number: POST_IT_V1 gives 1,
 * KOCHANEK_BARTELS_SPLINE gives 2, and any other constant gives 0.
 */
package app.drawing;

import com.quaranix.postit.persistence.settings.Settings;

public abstract class NoteEditorTechniqueMap {
    public static final int[] $SwitchMap$com$mmm$postit$persistence$settings$Settings$NoteEditorDrawingTechnique;

    static {
        int[] mapping = new int[Settings.NoteEditorDrawingTechnique.values().length];
        // If a constant is missing at run time, the NoSuchFieldError is swallowed and its slot
        // stays 0.
        try {
            mapping[Settings.NoteEditorDrawingTechnique.POST_IT_V1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Settings.NoteEditorDrawingTechnique.KOCHANEK_BARTELS_SPLINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mmm$postit$persistence$settings$Settings$NoteEditorDrawingTechnique = mapping;
    }
}
