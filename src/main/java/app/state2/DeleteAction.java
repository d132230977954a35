/*
 * Action naming an AddAction that the default branch of ListCollector removes.
 */
package app.state2;

public final class DeleteAction implements Action {
    public final AddAction target;

    public DeleteAction(AddAction addAction) {
        this.target = addAction;
    }
}
