/*
 * Translates a NoteEditorDrawingTechnique ordinal into a dense case number for switch statements:
 * the first listed constant maps to 1 and KOCHANEK_BARTELS_SPLINE to 2. A NoSuchFieldError for a
 * missing constant is caught, so only that slot stays 0.
 */
package com.quaranix.postit.persistence.settings;

public abstract class NoteEditorDrawingTechniqueSwitchMap {
    public static final int[] $SwitchMap$com$mmm$postit$persistence$settings$Settings$NoteEditorDrawingTechnique;

    static {
        int[] mapping = new int[Settings.NoteEditorDrawingTechnique.values().length];
        try {
            mapping[Settings.NoteEditorDrawingTechnique.POST_IT_V1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Settings.NoteEditorDrawingTechnique.KOCHANEK_BARTELS_SPLINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mmm$postit$persistence$settings$Settings$NoteEditorDrawingTechnique = mapping;
    }
}
