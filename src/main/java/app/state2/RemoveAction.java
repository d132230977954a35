/*
 * Action naming a ClearAction that kind 1 of ListCollector removes from its list.
 */
package app.state2;

public final class RemoveAction implements Action {
    public final ClearAction target;

    public RemoveAction(ClearAction clearAction) {
        this.target = clearAction;
    }
}
