/*
 * Action carrying a long id; DeleteAction and SetAction refer to instances of it.
 */
package app.state2;

public final class AddAction implements Action {
    public final long id;

    public AddAction(long id) {
        this.id = id;
    }
}
