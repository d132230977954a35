/*
 * Ordinal-indexed table sized to EditorMode's constants. No slot is filled here, so every entry
 * reads 0.
 */
package app.noteeditor;

import app.noteeditor.EditorMode;

public abstract class ModeMapping {
    public static final int[] $SwitchMap$app$content$EditorMode = new int[EditorMode.values().length];
}
