package app.noteeditor;

import kotlin.jvm.functions.Function0;

/**
 * One entry of the note editor's menu: its label and what a click on it does.
 */
public final class MenuEntry {

    public final Function0<?> clickAction;
    public final int textRes;

    public MenuEntry(int textRes, Function0<?> clickAction) {
        this.textRes = textRes;
        this.clickAction = clickAction;
    }
}
