/*
 * Action naming an AddAction; the default branch of ListCollector removes that target as well.
 */
package app.state2;

public final class SetAction implements Action {
    public final AddAction value;

    public SetAction(AddAction addAction) {
        this.value = addAction;
    }
}
