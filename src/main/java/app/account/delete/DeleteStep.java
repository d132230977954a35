/*
 * Three stateless step markers created once; with no equals override, they are told apart only by
 * identity.
 */
package app.account.delete;

public final class DeleteStep extends DeleteStepBase {
    public static final DeleteStep confirming;
    public static final DeleteStep done;
    public static final DeleteStep initial;

    static {
        initial = new DeleteStep();
        confirming = new DeleteStep();
        done = new DeleteStep();
    }
}
